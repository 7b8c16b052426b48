// Stand-in for the Audience Network SDK's interstitial (ad service): show() opens
// AudienceNetworkActivity, a plain full-screen text view; closing it dismisses the ad.
package com.facebook.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

class InterstitialAd(private val context: Context?, placementId: String) : Ad(placementId) {
    /**
     * In this stub the ad shows even if no ad has loaded, whereas the real SDK's show returns
     * false for an ad that is not loaded.
     */
    fun show(): Boolean {
        val context = context ?: return false
        shown[placementId] = this
        context.startActivity(Intent(context, AudienceNetworkActivity::class.java).putExtra(EXTRA_ID, placementId))
        return true
    }

    internal fun listener() = listener as? InterstitialAdListener

    companion object {
        const val EXTRA_ID = "placementId"
        /** The interstitials on screen, by placement id, so that their activity reaches their listener. */
        internal val shown = mutableMapOf<String, InterstitialAd>()
    }
}

class AudienceNetworkActivity : Activity() {
    private val id get() = intent.getStringExtra(InterstitialAd.EXTRA_ID).orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "Ad\n$id"
            gravity = Gravity.CENTER
            textSize = 24f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
        })
        InterstitialAd.shown[id]?.let { it.listener()?.onInterstitialDisplayed(it) }
    }

    @Deprecated("Back closes the ad, also as a task's root.")
    override fun onBackPressed() = finish()

    override fun finish() {
        super.finish()
        InterstitialAd.shown.remove(id)?.let { it.listener()?.onInterstitialDismissed(it) }
    }
}
