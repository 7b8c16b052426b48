package com.example.lightvpn.network.bean

/**
 * One ad of an OuterAd place: its unit id, its type (Const.AdConst TYPE_*) and its weight; the
 * place tries its ads by descending adv_scale.
 */
data class InnerAd(
    val adv_id: String,
    val adv_type: String,
    val adv_scale: Int
)
