/*
 * Downloads the server list into DataSourceProvider, then caches and processes it; on failure,
 * cached servers are used only if no list was ever assigned.
 */
package com.example.lightvpn.provider

import com.example.lightvpn.network.ServiceCreator
import timber.log.Timber

suspend fun fetchVpnServersTask() {
    try {
        DataSourceProvider._vpsBean = ServiceCreator.api.getOnlineVps()!!
        DataSourceProvider.cacheVpsData()
        DataSourceProvider.dealVpsData()
        Timber.tag("VpsLog").d("线上 vps数据:${DataSourceProvider._vpsBean}")
    } catch (e: Exception) {
        // _vpsBean is lateinit; reading it before the first assignment throws
        val hasVpsData = runCatching { DataSourceProvider._vpsBean }.isSuccess
        // A list from an earlier successful fetch is kept instead of being replaced by the cache.
        if (!hasVpsData) {
            DataSourceProvider.useCacheServers()
        }
        Timber.tag("VpsLog").d("vps数据:${e.message}")
    }
}
