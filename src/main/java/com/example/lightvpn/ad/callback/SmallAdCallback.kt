/*
 * Receives a small ad wrapper taken from the ad pool.
 */
package com.example.lightvpn.ad.callback

import com.example.lightvpn.ad.base.AdWrapper

/**
 * 从广告池获取小广告的回调
 */
interface SmallAdCallback {
    fun getSmallFromPool(adWrapper: AdWrapper)
}
