/*
 * Holds one ad slot's settings and its loaded ad object, and shows that object according to its
 * runtime type. setAdInstance must run before getAdInstance or showAdInstance, because reading the
 * unset lateinit field throws.
 */
package com.example.lightvpn.ad.base

import android.app.Activity
import android.view.ViewGroup
import com.example.lightvpn.network.bean.InnerAd
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeBannerAd

class AdWrapper(
    var place: String, var openBtn: Boolean, var innerAdList: List<InnerAd>, var adLoading: Boolean = false
) {
    lateinit var type: String
    lateinit var id: String
    var weight = 0


    private lateinit var mAdInstance: Any
    fun getAdInstance(): Any {
        return mAdInstance
    }

    fun setAdInstance(ad: Any) {
        this.mAdInstance = ad
        adLoading = false
    }

    /**
     * An interstitial shows full screen and ignores viewGroup. The two native kinds need a
     * container and silently do nothing without one, as does any other type.
     */
    fun showAdInstance(activity: Activity, viewGroup: ViewGroup? = null) {
        if (mAdInstance is InterstitialAd) {
            (mAdInstance as InterstitialAd).show()
        } else if (mAdInstance is NativeBannerAd) {
            if (viewGroup == null) {
                return
            } else {
                NavAd.fitSmallMaterial(activity, viewGroup, mAdInstance as NativeBannerAd)
            }
        } else if (mAdInstance is NativeAd) {
            if (viewGroup == null) {
                return
            } else {
                NavAd.fitBigMaterial(activity, viewGroup, mAdInstance as NativeAd)
            }
        }
    }
}
