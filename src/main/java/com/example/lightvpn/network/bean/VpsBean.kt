/*
 * Wraps a response envelope, mapping the JSON keys respData, respMsg and responseCode onto
 * response, returnMsg and statusCode.
 */
package com.example.lightvpn.network.bean

import com.google.gson.annotations.SerializedName

data class VpsBean(
    @SerializedName("respData")
    val response: Response,
    @SerializedName("respMsg")
    val returnMsg: String,
    @SerializedName("responseCode")
    val statusCode: Int
)
