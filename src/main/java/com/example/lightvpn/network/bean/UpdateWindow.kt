/*
 * Carries update-prompt data, and with no @SerializedName its property names serve as the JSON
 * keys.
 */
package com.example.lightvpn.network.bean

data class UpdateWindow(
    val appForce: Boolean,
    val endApp: Int,
    val minVersion: Int,
    val title_upd: String,
    val upgradeApp: String,
    val upgradeContent: String
)
