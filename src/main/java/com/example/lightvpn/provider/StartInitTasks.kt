/*
 * Launches four independent coroutines in the receiver scope, so a slow or failing task does not
 * delay the others.
 */
package com.example.lightvpn.provider

import com.example.lightvpn.network.ServiceCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

//开始网络请求
fun CoroutineScope.startInitTasks() {
    launch {
        useCacheConfigOnInit()
    }
    launch {
        fetchVpnServersOnInit()
    }
    launch {
        loadAdvertisingId()
    }
    launch {
        try {
            val json = ServiceCreator.api.getIpJson()
            DataSourceProvider.locationLiveData.postValue(json)
        } catch (e: Exception) {
            // Null is posted on failure, so observers still receive a value.
            DataSourceProvider.locationLiveData.postValue(null)
        }
    }
}
