/*
 * Delegates directly to DataSourceProvider.fetchVpnServers, returning whatever that call returns.
 */
package com.example.lightvpn.provider

suspend fun fetchVpnServersOnInit() = DataSourceProvider.fetchVpnServers()
