/*
 * Holds one server entry decoded from JSON with Gson, where each @SerializedName maps a response
 * key onto a differently named Kotlin property. The entry also keeps client-side state for that
 * server: its Profile, a ping value and whether it is selected.
 */
package com.example.lightvpn.network.bean

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.github.shadowsocks.database.Profile
import com.google.gson.annotations.SerializedName

/**
 * Only profile has no default, so it must be passed whenever the class is built directly. The ping
 * value starts at 1000, and isSelect is Compose state, so changing its value lets the UI that
 * observes it recompose.
 */
data class SsrArray(
    //集群名称
    @SerializedName("cluster")
    val clusterName: String = "",
    //icon 图片
    val icon: String = "",
    //    负载率
    @SerializedName("load")
    val loadRate: Int = 0,
    //        加密端口
    @SerializedName("cryptport")
    val privatePort: String = "",
    //    内部的别名
    @SerializedName("alissName")
    val serverAlias: String = "",
    @SerializedName("web_cou")
    val serverArea: String = "",
    @SerializedName("appCity")
    val serverCity: String = "",
    //   客户端需要国家编码
    @SerializedName("countryS")
    val serverCouAbbr: String = "",
    //        加密密码
    @SerializedName("serverPwd")
    val serverPassWord: String = "",
    //内 ssr协议 私加密啊
    @SerializedName("tunnelingsr")
    val ssrcipher: String = "",
    //    内部的服务器的价值
    @SerializedName("serverValue")
    val vpWorth: Int = 0,

    @SerializedName("remoteAddress")
    val webIp: String = "",

    var profile: Profile,
    var ping: Int = 1000,
    var isSelect: MutableState<Boolean> = mutableStateOf(false),
)
