package com.example.lightvpn.provider

/**
 * Suspending wrapper; all work happens in DataSourceProvider.useCacheConfig.
 */
suspend fun initTask1() = DataSourceProvider.useCacheConfig()
