/*
 * Holds a cert URL, a version and SsrArray entries; the JSON key listSSr fills ssr_array.
 */
package com.example.lightvpn.network.bean

import com.google.gson.annotations.SerializedName

data class Response(
    val cert_url: String,
    val cert_ver: Int,
    @SerializedName("listSSr")
    val ssr_array: List<SsrArray>
)
