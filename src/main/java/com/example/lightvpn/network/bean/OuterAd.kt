/*
 * Immutable holder pairing a string and a flag with nested InnerAd entries.
 */
package com.example.lightvpn.network.bean

data class OuterAd(
    val adv: String,
    val innerArrays: List<InnerAd>,
    val switchAdv: Boolean
)
