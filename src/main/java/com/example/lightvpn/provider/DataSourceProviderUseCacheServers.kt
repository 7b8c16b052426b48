/*
 * Loads the cached server list from a private app file, parsing its JSON into _vpsBean; read or
 * parse errors are logged, not thrown.
 */
package com.example.lightvpn.provider

import com.example.lightvpn.Const
import com.example.lightvpn.network.bean.VpsBean
import com.google.gson.Gson
import timber.log.Timber

internal suspend fun DataSourceProvider.loadCacheServers() {
    try {
        context.openFileInput(Const.ConfigParam.vpsTxt).use {
            _vpsBean = Gson().fromJson(it.readBytes().decodeToString(), VpsBean::class.java)
        }
        // Skipped when the file is missing or cannot be parsed.
        dealVpsData()
    }catch (e: Exception){
        Timber.tag("VpsLog").d("使用缓存VPS失败:" + e.message)
    }
}
