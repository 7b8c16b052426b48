// Stand-in for the Audience Network SDK's native ads (ad service): plain texts made from the
// placement id; registered views report the impression and clicks.
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

interface NativeAdListener : AdListener {
    fun onMediaDownloaded(ad: Ad)
    fun onLoggingImpression(ad: Ad?)
}

abstract class NativeAdBase(context: Context?, placementId: String) : Ad(placementId) {
    val advertiserName get() = "Ad $placementId"
    val adBodyText get() = "An offer from $placementId"
    val adSocialContext get() = adBodyText
    val adCallToAction get() = "Open"
    val sponsoredTranslation get() = "Sponsored"
    private var clickViews: List<View> = emptyList()

    fun unregisterView() {
        clickViews.forEach { it.setOnClickListener(null) }
        clickViews = emptyList()
    }

    protected fun register(views: List<View>) {
        unregisterView()
        clickViews = views
        views.forEach { it.setOnClickListener { listener?.onAdClicked(this) } }
        post { (listener as? NativeAdListener)?.onLoggingImpression(this) }
    }
}

class NativeAd(context: Context?, placementId: String) : NativeAdBase(context, placementId) {
    /**
     * The view, media and icon arguments are ignored in this stub, whereas the real SDK renders
     * the ad's media and icon into the given MediaViews.
     */
    fun registerViewForInteraction(view: View, mediaView: MediaView?, iconView: MediaView?, clickableViews: List<View>) =
        register(clickableViews)
}

class NativeBannerAd(context: Context?, placementId: String) : NativeAdBase(context, placementId) {
    fun registerViewForInteraction(view: View, iconView: MediaView?, clickableViews: List<View>) = register(clickableViews)
}

class NativeAdLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

/**
 * This stub is an empty layout, whereas the real AdOptionsView shows the AdChoices icon.
 */
class AdOptionsView(context: Context, ad: NativeAdBase, layout: NativeAdLayout?) : LinearLayout(context)
