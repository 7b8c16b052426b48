package com.example.lightvpn.ad.callback

import com.example.lightvpn.ad.base.AdWrapper

/**
 * 全屏广告的回调
 */
interface FullAdCallback {
    //关闭全屏广告的回调
    fun onCloseFull()

    //在广告池中获取数据的回调
    fun getFullFromPool(adWrapper: AdWrapper?)
}
