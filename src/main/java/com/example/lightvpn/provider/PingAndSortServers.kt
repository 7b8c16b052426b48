/*
 * Pings every server in the loaded list at the same time, resets each one's selection to a fresh
 * false state and stores its ping as an Int, then hands the whole list to DataSourceProvider for
 * sorting.
 */
package com.example.lightvpn.provider

import androidx.compose.runtime.mutableStateOf
import com.example.lightvpn.network.util.PingHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun pingAndSortServers() {
    // coroutineScope waits for every child ping and rethrows if any of them throws.
    coroutineScope {
        val pingJob = async {
            DataSourceProvider._vpsBean.response.ssr_array.map { item ->
                async {
                    item.isSelect = mutableStateOf(false)
                    item.ping = PingHandler.ping(item.webIp).toInt()
                    item
                }
            }.awaitAll().toMutableList()
        }
        DataSourceProvider.sortByPingServer(pingJob.await())
    }
}
