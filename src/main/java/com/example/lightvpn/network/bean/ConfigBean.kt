/*
 * Gson target for the config endpoint's decrypted response.
 */
package com.example.lightvpn.network.bean

data class ConfigBean(
    val respData: RespData,
    val respMsg: String,
    val responseCode: Int
)
