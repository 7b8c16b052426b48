/*
 * Gson target for the ip-api.com JSON. The field names match its keys, and `as` is escaped because
 * it is a Kotlin keyword.
 */
package com.example.lightvpn.network.bean

data class IpLocation(
    val `as`: String,
    val city: String,
    val country: String,
    val countryCode: String,
    val isp: String,
    val lat: Double,
    val lon: Double,
    val org: String,
    val query: String,
    val region: String,
    val regionName: String,
    val status: String,
    val timezone: String,
    val zip: String
)
