package com.example.lightvpn.provider

/**
 * Suspending wrapper; all work happens in DataSourceProvider.fetchVpnServers.
 */
suspend fun initTask2() = DataSourceProvider.fetchVpnServers()
