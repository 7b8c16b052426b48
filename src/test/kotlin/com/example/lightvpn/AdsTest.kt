/*
 * Robolectric tests of the ad pool running inside the app. A later launch shows the start
 * interstitial, and closing it opens the main screen holding the home native ad. Swapping the
 * config checks three things: home tries its ads by descending scale, home skips one that fails,
 * and a switched-off place answers the full callback with null.
 */
package com.example.lightvpn

import com.example.lightvpn.ad.AdManager
import com.example.lightvpn.ad.base.AdWrapper
import com.example.lightvpn.ad.callback.FullAdCallback
import com.example.lightvpn.ad.callback.SmallAdCallback
import com.example.lightvpn.network.bean.InnerAd
import com.example.lightvpn.network.bean.OuterAd
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.launchPage.LaunchActivity
import com.example.lightvpn.ui.mainPage.MainActivity
import com.facebook.ads.AudienceNetworkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AdsTest : AppTest() {
    @Test
    fun laterLaunchShowsOpenAdWhoseCloseOpensMainWithHomeAd() {
        // privacyAgree false is the value an accepted privacy page leaves (see LaunchTest), so
        // this launch runs as a later launch; show_openAd is set true for it.
        DataSourceProvider.sp.edit().putBoolean("privacyAgree", false).putBoolean("show_openAd", true).commit()
        awaitStartUp()
        var launchScreen: LaunchActivity? = null
        launch(LaunchActivity::class.java).onActivity { launchScreen = it }
        // skipLiveData lists the places AdManager holds a ready ad for, so both ads are loaded
        // before the launch screen moves on.
        waitFor { AdManager.skipLiveData.value!!.containsAll(listOf("home", "start")) }
        compose.mainClock.advanceTimeByFrame()
        assertEquals(1L, launchScreen!!.duration)
        // Two seconds of the compose clock let the launch progress end and start the start place's
        // interstitial.
        compose.mainClock.advanceTimeBy(2000)

        val ad = shadowOf(app).nextStartedActivity
        assertEquals(AudienceNetworkActivity::class.java.name, ad.component!!.className)
        assertEquals("standin_start_int", ad.getStringExtra("placementId"))
        // Finishing the ad fires AdManager's onClose, which reaches fullCallBack.onCloseFull;
        // MainActivity is expected to start next.
        launch<AudienceNetworkActivity>(ad).onActivity { it.finish() }
        assertEquals(MainActivity::class.java.name, awaitNextStarted())

        launch(MainActivity::class.java).onActivity { assertEquals("standin_home_nav", it.adObj.value!!.id) }
    }

    @Test
    fun poolTriesAdsByScaleSkipsFailedOnesAndGivesNoneForSwitchedOffPlace() {
        awaitStartUp()
        launch(MainActivity::class.java)
        waitFor { "home" in AdManager.skipLiveData.value!! }
        val config = DataSourceProvider.configBean
        // Home's scales are 1, 3 and 2, so the order tried is the empty id (3), then mid_nav (2),
        // then low_ban (1); the empty id fails, so mid_nav is the one that loads. Finish is
        // switched off.
        DataSourceProvider.configBean = config.copy(respData = config.respData.copy(outerAds = listOf(
            OuterAd("home", listOf(InnerAd("low_ban", "fb_ban", 1), InnerAd("", "fb_nav", 3), InnerAd("mid_nav", "fb_nav", 2)), true),
            OuterAd("finish", listOf(InnerAd("finish_int", "fb_int", 1)), false)
        )))
        DataSourceProvider.dealConfig()
        var small: AdWrapper? = null
        var full: AdWrapper? = null
        var fullAnswered = false
        // With a small callback set for home, home's ads go to it and not to fullCallBack.
        AdManager.setSmallCallBack(object : SmallAdCallback {
            override fun getSmallFromPool(adWrapper: AdWrapper) { small = adWrapper }
        }, "home")
        AdManager.fullCallBack = object : FullAdCallback {
            override fun onCloseFull() {}
            override fun getFullFromPool(adWrapper: AdWrapper?) { full = adWrapper; fullAnswered = true }
        }
        // The ad loaded under the old config is handed out first; the next one comes from the new list.
        AdManager.getAdInstanceFromPool("home")
        // The first call hands out the old ad, renews home's wrapper and loads from index 0 of the
        // new list; waiting for home in skipLiveData waits for that load to succeed.
        waitFor { "home" in AdManager.skipLiveData.value!! }
        AdManager.getAdInstanceFromPool("home")
        assertEquals("mid_nav", small!!.id)

        // Finish is switched off and has no small callback, so the pool runs checkAdPool and
        // answers getFullFromPool with null.
        AdManager.getAdInstanceFromPool("finish")
        assertTrue(fullAnswered)
        assertNull(full)
        assertFalse("finish" in AdManager.skipLiveData.value!!)
    }
}
