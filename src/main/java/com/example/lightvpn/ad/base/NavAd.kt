/*
 * Loads a full native ad, and offers two helpers that bind a loaded native ad into a container
 * view. loadAd forwards SDK events to the BaseAd callback like the other loaders.
 * AdWrapper.showAdInstance sends a NativeBannerAd to fitSmallMaterial (nav_layout) and a NativeAd
 * to fitBigMaterial (nav_layout_big). Each helper inflates a fresh view, fills and registers it,
 * and only then swaps it into the container.
 */
package com.example.lightvpn.ad.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.lightvpn.R
import com.example.lightvpn.ui.base.BaseActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import timber.log.Timber

class NavAd : BaseAd() {
    override fun loadAd(adId: String) {
        val nativeAd = NativeAd(BaseActivity.activitys.first().get(), adId)
        val nativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {
                getMyAdCallBack().onLoadFail(adError.errorCode.toString(), adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                getMyAdCallBack().onLoadSuccess(ad)
            }

            override fun onAdClicked(ad: Ad) {
                getMyAdCallBack().onClick()
            }

            // The SDK's impression log is what counts as shown here, as in BanAd.
            override fun onLoggingImpression(ad: Ad?) {
                getMyAdCallBack().onShow()
            }
        }
        val loadAdConfig = nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build()
        nativeAd.loadAd(loadAdConfig)
    }

    companion object {

        /**
         * Binds the banner ad's advertiser name, social context, call-to-action and sponsored
         * label into nav_layout, then replaces whatever the container held.
         */
        fun fitSmallMaterial(
            context: Context, viewGroup: ViewGroup, nativeAd: NativeBannerAd
        ) {
            try {
                // Drops any earlier view registration so the same ad can be bound again, for
                // example when it is shown a second time into a new layout.
                nativeAd.unregisterView();
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;
                // Inflated with no parent, so the root's own layout params are not applied, and
                // the later addView gives it default ones.
                val adView = inflater.inflate(R.layout.nav_layout, null) as NativeAdLayout
                val nativeAdTitle = adView.findViewById<TextView>(R.id.ad_title)
                val nativeAdBody = adView.findViewById<TextView>(R.id.ad_content)
                val nativeAdIcon = adView.findViewById<com.facebook.ads.MediaView>(R.id.ad_icon)
                val nativeAdCallToAction = adView.findViewById<TextView>(R.id.ad_call)
                val sponsoredLabel =
                    adView.findViewById<TextView>(R.id.native_ad_label)
                adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
                    .apply {
                        // Cleared before adding, so a repeated fill leaves just one AdOptionsView
                        // in the slot.
                        this.removeAllViews()
                        this.addView(AdOptionsView(context, nativeAd, adView), 0)
                    }
                sponsoredLabel.text = nativeAd.sponsoredTranslation
                nativeAdTitle.text = nativeAd.advertiserName
                nativeAdBody.text = nativeAd.adSocialContext
                nativeAdCallToAction.text = nativeAd.adCallToAction
                // Only the title and the call-to-action button are registered as clickable.
                val clickableViews = ArrayList<View>()
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)
                nativeAd.registerViewForInteraction(
                    adView,
                    nativeAdIcon,
                    clickableViews
                )
                // The container is cleared only after every lookup above succeeded, so an
                // exception leaves its old content in place.
                viewGroup.removeAllViews()
                viewGroup.addView(adView)
            } catch (e: Exception) {
                // Any failure, such as a missing view id or a failed cast, is only logged under
                // the AdManager tag and is not rethrown.
                Timber.tag("AdManager").d("fillSmallNavMaterial:${e.message}")
            }

        }

        /**
         * Follows the same steps as fitSmallMaterial for a full native ad, adding body text, a
         * separate social-context line and a large media view.
         */
        fun fitBigMaterial(
            context: Context, viewGroup: ViewGroup, nativeAd: NativeAd
        ) {
            try {
                nativeAd.unregisterView();
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;
                val adView = inflater.inflate(R.layout.nav_layout_big, null) as NativeAdLayout
                val nativeAdTitle = adView.findViewById<TextView>(R.id.ad_title)
                // Here ad_content shows the sponsored text, while the small layout puts the social
                // context there. The sponsored text also fills native_ad_sponsored_label below.
                val nativeAdAttributionLayout = adView.findViewById<TextView>(R.id.ad_content)
                val nativeAdIcon = adView.findViewById<com.facebook.ads.MediaView>(R.id.ad_icon)
                val nativeAdImg = adView.findViewById<com.facebook.ads.MediaView>(R.id.media_view)
                val nativeAdCallToAction = adView.findViewById<TextView>(R.id.ad_call)
                nativeAdTitle.text = nativeAd.advertiserName
                nativeAdAttributionLayout.text = nativeAd.sponsoredTranslation
                nativeAdCallToAction.text = nativeAd.adCallToAction
                adView.findViewById<TextView>(R.id.native_ad_social_context)
                    .apply {
                        this.text = nativeAd.adSocialContext
                    }
                adView.findViewById<TextView>(R.id.native_ad_body)
                    .apply {
                        this.text = nativeAd.adBodyText
                    }
                adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
                    .apply {
                        this.removeAllViews()
                        this.addView(AdOptionsView(context, nativeAd, adView), 0)
                    }


                adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                    .apply {
                        this.text = nativeAd.sponsoredTranslation
                    }

                val clickableViews = ArrayList<View>()
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)
                // Registers the media view for the main image and the icon view, with the same two
                // clickable views as the small layout.
                nativeAd.registerViewForInteraction(
                    adView, nativeAdImg, nativeAdIcon, clickableViews
                )
                viewGroup.apply {
                    this.removeAllViews()
                    this.addView(adView)

                }

            } catch (e: Exception) {
                Timber.tag("AdManager").d("fillBigNavMaterial:${e.message}")
            }

        }
    }
}
