/*
 * Loads an interstitial ad through the Facebook SDK and forwards its events to the BaseAd
 * callback, so setMyAdCallBack must come before loadAd.
 */
package com.example.lightvpn.ad.base

import com.example.lightvpn.ui.base.BaseActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class IntAd : BaseAd() {
    override fun loadAd(adId: String) {
        // As in the other loaders, the context is the first entry of BaseActivity.activitys, which
        // must be non-empty.
        val interstitialAd = InterstitialAd(BaseActivity.activitys.first().get(), adId)
        val interstitialAdListener = object : InterstitialAdListener {
            // Unlike the native loaders, onShow fires when the interstitial is displayed rather
            // than on the impression log, and dismissal maps to onClose.
            override fun onInterstitialDisplayed(ad: Ad) {
                getMyAdCallBack().onShow()
            }

            override fun onInterstitialDismissed(ad: Ad) {
                getMyAdCallBack().onClose()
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

            override fun onLoggingImpression(ad: Ad) {

            }
        }
        val loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build()
        interstitialAd.loadAd(loadAdConfig)


    }

}
