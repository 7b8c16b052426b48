/*
 * Declares the Retrofit endpoints the app calls. Three POST calls go to paths on the base URL, and
 * their JSON bodies are encrypted by LightInterceptor. One GET goes to a fixed absolute ip-api.com
 * URL and passes through unchanged.
 */
package com.example.lightvpn.network

import com.example.lightvpn.Const
import com.example.lightvpn.network.bean.ConfigBean
import com.example.lightvpn.network.bean.IpLocation
import com.example.lightvpn.network.bean.VpsBean
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface Apis {

    /**
     * The config and VPS calls default their body to the shared base parameters, so callers may
     * omit it.
     */
    @POST(config_url)
    suspend fun getOnlineConfig(
        @Body jsonObject: JsonObject = Const.NetworkParam.baseParam,
    ): ConfigBean?

    @POST(vps_url)
    suspend fun getOnlineVps(
        @Body jsonObject: JsonObject = Const.NetworkParam.baseParam,
    ): VpsBean?

    @POST(serverInfo_url)
    suspend fun serverInfoReport(
        @Body jsonObject: JsonObject,
    ): JsonElement?

    @GET("http://ip-api.com/json")
    suspend fun getIpJson(
    ): IpLocation?

    companion object {
        // Each path starts with a slash, so Retrofit resolves it against the host root of the base
        // URL.
        const val config_url = "/mt5ZWT/g/pj7c/bIlf4kqhg/o"
        const val vps_url = "/Pp/w/IbGf4kqhg/f"
        const val serverInfo_url = "/Qs/ntj/i0s/mNLf4kqhg/xlo"
        const val vpsValue_url = "/OlV7Ix/JQDf4kqhg/w9gy"
    }
}
