// Stand-in for the Audience Network SDK (ad service): no network; an ad answers its listener on the
// main looper, loaded, or failed with an AdError when its placement id is empty.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object AudienceNetworkAds {
    fun initialize(context: Context) {}
}

class AdError(val errorCode: Int, val errorMessage: String)

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
}

abstract class Ad(val placementId: String) {
    var listener: AdListener? = null

    fun buildLoadAdConfig() = LoadAdConfig()

    /** The listener travels inside the load config. */
    inner class LoadAdConfig {
        fun withAdListener(adListener: AdListener) = apply { listener = adListener }
        fun build() = this
    }

    fun loadAd(config: LoadAdConfig) {
        post {
            if (placementId.isEmpty()) listener?.onError(this, AdError(1001, "No fill: empty placement id"))
            else listener?.onAdLoaded(this)
        }
    }

    protected fun post(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)
}
