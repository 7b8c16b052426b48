/*
 * Base for the ad loaders: stores one AdCallBack, and getMyAdCallBack throws if setMyAdCallBack
 * never ran.
 */
package com.example.lightvpn.ad.base

import com.example.lightvpn.ad.callback.AdCallBack

abstract class BaseAd {
    private lateinit var adCallBack: AdCallBack

    fun setMyAdCallBack(callBack: AdCallBack) {
        adCallBack = callBack
    }

    fun getMyAdCallBack(): AdCallBack {
        return adCallBack
    }

    abstract fun loadAd(adId: String)


}
