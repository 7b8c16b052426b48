/*
 * Refetches the online config after each getGetConfigTime interval until cancelled.
 */
package com.example.lightvpn.provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

//定时刷新在线配置，直到作用域结束
fun CoroutineScope.startRefreshConfig(): Job {
    return launch {
        //主要循环体
        while (isActive) {
            // The delay comes first, so the first fetch happens one interval after start.
            delay(DataSourceProvider.getGetConfigTime())
            DataSourceProvider.fetchOnlineConfig()
        }
    }
}
