/*
 * Loads a native banner ad through the Facebook Audience Network SDK and relays its load, click
 * and impression events to the callback held in BaseAd. setMyAdCallBack must run before loadAd,
 * since every listener method reads that callback.
 */
package com.example.lightvpn.ad.base

import com.example.lightvpn.ui.base.BaseActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd

class BanAd : BaseAd() {

    override fun loadAd(adId: String) {
        // The context is the first entry of BaseActivity.activitys, so that list must not be empty
        // when loading starts.
        val nativeBannerAd = NativeBannerAd(BaseActivity.activitys.first().get(), adId)
        val nativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {

            }

            override fun onError(ad: Ad, adError: AdError) {
                getMyAdCallBack().onLoadFail(adError.errorCode.toString(), adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                getMyAdCallBack().onLoadSuccess(ad)
            }

            override fun onAdClicked(ad: Ad) {
                getMyAdCallBack().onClick()
            }

            override fun onLoggingImpression(ad: Ad?) {
                getMyAdCallBack().onShow()
            }
        }
        val loadAdConfig = nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build()
        nativeBannerAd.loadAd(loadAdConfig)
    }


}
