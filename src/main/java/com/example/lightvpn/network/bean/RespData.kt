/*
 * Immutable holder that groups OuterAd lists with an optional UpdateWindow and plain numeric,
 * boolean and string settings.
 */
package com.example.lightvpn.network.bean

/**
 * Only updateWindow is nullable; every other property is non-null.
 */
data class RespData(
    val outerAds: List<OuterAd>,
    val updateWindow: UpdateWindow?,
    val Frist_Country: String,
    val maxLink_Time: Int,
    val maxLink_MB: Int,
    val getConfig_Gap: Int,
    val maxLoad_Time: Int,
    val maxNative_Time: Int,
    val extraAd_bottom: Boolean,
    val firstOpenAd_bottom: Boolean,
    val blacklist: String,
    val guide_bottom: Boolean,
    val FBintLoad_bottom: Boolean,
    val FBintClose_bottom: Boolean
)
