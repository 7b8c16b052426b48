/*
 * Holds the Application and a sign string for app-wide use, and starts Adjust tracking at startup.
 * init must run before context is read, because the lateinit property throws until it is set. When
 * the first_install preference is true, init connects to the Install Referrer service. On an OK
 * response it sends the referrer in an Adjust event, then closes the connection.
 */
package com.example.lightvpn.provider

import android.app.Application
import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.example.lightvpn.Const
import com.module.lightcry.LightCry

object ContextProvider {

    lateinit var context: Application
        private set

    /**
     * Holds the value returned by LightCry.init; stays empty until init runs.
     */
    var sign = ""

    fun init(application: Application) {
        context = application
        sign = LightCry.init(application)

        // 初始化 Adjust
        val  prefs = context.getSharedPreferences(application.packageName, Context.MODE_PRIVATE)
        val config = AdjustConfig(context,"YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
        Adjust.onCreate(config)
// 检查是否是首次安装
        val firstInstall = prefs.getBoolean(Const.ConfigParam.first_install, true)
        if (firstInstall) {
            val referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient.startConnection(object :  InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    if(responseCode == InstallReferrerClient.InstallReferrerResponse.OK){
                        val referrer = referrerClient.installReferrer.installReferrer
                        val adjustEvent = AdjustEvent("")
                        adjustEvent.addCallbackParameter("", referrer)
                        Adjust.trackEvent(adjustEvent)
                    }
                    // Runs for every response code, not only OK, so the referrer connection is
                    // always ended once setup finishes.
                    referrerClient.endConnection()
                }
                override fun onInstallReferrerServiceDisconnected() {
                }
            })
        }

    }

}
