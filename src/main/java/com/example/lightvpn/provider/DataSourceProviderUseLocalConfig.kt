/*
 * Loads the bundled config.json asset into configBean and applies it through dealConfig, logging
 * either the result or the exception message instead of propagating errors.
 */
package com.example.lightvpn.provider

import com.example.lightvpn.network.bean.ConfigBean
import com.google.gson.Gson
import timber.log.Timber

internal suspend fun DataSourceProvider.loadLocalConfig() {
    try {
        context.assets.open("config.json").use {
            configBean = Gson().fromJson(it.readBytes().decodeToString(), ConfigBean::class.java)
            dealConfig()
        }
        Timber.tag("ConfigLog").d("使用本地配置成功:$configBean")
    }catch (e: Exception){
        Timber.tag("ConfigLog").d("使用本地配置失败:" + e.message)
    }
}
