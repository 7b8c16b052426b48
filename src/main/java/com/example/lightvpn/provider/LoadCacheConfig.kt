/*
 * Reads the saved config file into DataSourceProvider and falls back to the local config if
 * opening or parsing throws. It then launches an online fetch and a config refresh in the receiver
 * scope. Neither is awaited.
 */
package com.example.lightvpn.provider

import com.example.lightvpn.Const
import com.example.lightvpn.network.bean.ConfigBean
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

//加载缓存的信息
suspend fun CoroutineScope.loadCacheConfig(): Job {
    try {
        DataSourceProvider.context.openFileInput(Const.ConfigParam.configTxt).use {
            val gson = Gson()
            DataSourceProvider.configBean = gson.fromJson(it.readBytes().decodeToString(), ConfigBean::class.java)
            DataSourceProvider.dealConfig()
        }
        Timber.tag("ConfigLog").d("缓存配置成功")
    } catch (e: Exception) {
        Timber.tag("ConfigLog").d("缓存配置失败:${e.message}")
        DataSourceProvider.useLocalConfig()
    }
    launch {
        DataSourceProvider.fetchOnlineConfig()
    }//网上获取配置文件
    // Only the refresh job is returned, so the caller cannot cancel the fetch job through it.
    return launch {
        DataSourceProvider.refreshConfig()
    }//刷新配置文件
}
