/*
 * Application entry point that, in onCreate, starts the Audience Network SDK, the shadowsocks Core
 * with MainActivity, the context and data-source providers, and hooks AppLifeChange into activity
 * lifecycle callbacks with this App as its switch listener. The background and foreground
 * callbacks then arrive through AppLifeChange: they flip the shared isBackground flag and, on
 * return, put LaunchActivity over the resumed screen.
 */
package com.example.lightvpn

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.example.lightvpn.provider.ContextProvider
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.WebActivity
import com.example.lightvpn.ui.base.AppLifeChange
import com.example.lightvpn.ui.launchPage.LaunchActivity
import com.example.lightvpn.ui.mainPage.MainActivity
import com.facebook.ads.AudienceNetworkActivity
import com.facebook.ads.AudienceNetworkAds
import com.github.shadowsocks.Core

class App : Application(), AppLifeChange.AppChangeListener {
    override fun onCreate() {
        super.onCreate()
        AudienceNetworkAds.initialize(this)
        Core.init(this, MainActivity::class)
        // Must run before anything touches Const.NetworkParam, because each of its getters reads
        // ContextProvider.context.
        ContextProvider.init(this)
        AppLifeChange.setSwitchListener(this)
        registerActivityLifecycleCallbacks(AppLifeChange)
        DataSourceProvider.init(this)
    }


    override fun onBackground(activity: Activity) {
        isBackground = true
    }

    override fun onForeground(activity: Activity) {
        isBackground = false
        // Coming back to the foreground shows the launch screen again,
        // except over the launch, web and ad screens
        if (activity is LaunchActivity ||
            activity is WebActivity ||
            activity is AudienceNetworkActivity
        ) {
            return
        }
        // Starting from the activity rather than the application context keeps LaunchActivity in
        // that activity's task, so no new-task flag is needed.
        activity.startActivity(Intent(activity, LaunchActivity::class.java))
    }

    companion object {
        /**
         * Process-wide flag, false until the first onBackground and reset by each onForeground.
         */
        var isBackground = false
    }
}
