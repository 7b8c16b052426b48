/*
 * Downloads the online config into DataSourceProvider, then processes and saves it; any failure is
 * only logged.
 */
package com.example.lightvpn.provider

import com.example.lightvpn.network.ServiceCreator
import timber.log.Timber

suspend fun fetchOnlineConfigTask() {
    try {
        // The !! makes a null response throw, so it lands in the catch below.
        DataSourceProvider.configBean = ServiceCreator.api.getOnlineConfig()!!
        DataSourceProvider.dealConfig()
        DataSourceProvider.saveConfigBean()
        Timber.tag("ConfigLog").d("线上配置 ${DataSourceProvider.configBean}")
    } catch (e: Exception) {
        Timber.tag("ConfigLog").d("fetchConfig: %s", e.message)
    }
}
