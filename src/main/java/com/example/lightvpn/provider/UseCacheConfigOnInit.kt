/*
 * Delegates directly to DataSourceProvider.useCacheConfig, returning whatever that call returns.
 */
package com.example.lightvpn.provider

suspend fun useCacheConfigOnInit() = DataSourceProvider.useCacheConfig()
