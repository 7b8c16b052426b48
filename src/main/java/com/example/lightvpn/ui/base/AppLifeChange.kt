/*
 * Tracks whether the app is in the foreground or background by counting activities between start
 * and stop, and notifies one optional listener on each switch. When the count drops to zero or
 * below, isBackground is set and onBackground fires; the next resumed activity clears the flag and
 * fires onForeground. Resumed Audience Network ad activities also get a close button when the
 * provider allows it.
 */
package com.example.lightvpn.ui.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.lightvpn.R
import com.example.lightvpn.provider.DataSourceProvider
import com.facebook.ads.AudienceNetworkActivity

object AppLifeChange: Application.ActivityLifecycleCallbacks {

    /**
     * Started minus stopped activities.
     */
    private var activityCount = 0
    var isBackground = false

    private var switchListener: AppChangeListener?=null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        activityCount++
    }

    override fun onActivityResumed(activity: Activity) {

        // Adds a close button on top of full-screen Audience Network ads
        if (activity is AudienceNetworkActivity) {
            if (DataSourceProvider.getCloseBtn()) {
                val decorView = activity.window.decorView as ViewGroup
                decorView.addView(ImageView(activity).apply {
                    // The button is 150 by 150 pixels at the right edge, 20 pixels from the end.
                    layoutParams = FrameLayout.LayoutParams(150, 150).apply {
                        marginEnd = 20
                        gravity = Gravity.RIGHT
                    }
                    setImageResource(R.drawable.close_btn)
                    setOnClickListener {
                        activity.finish()
                    }
                })
            }
        }

        // Clearing the flag first means only the first resume after backgrounding calls
        // onForeground.
        if (isBackground){
            isBackground = false
            switchListener?.onForeground(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--
        if (activityCount <= 0) {
            isBackground = true
            switchListener?.onBackground(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }



    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setSwitchListener(listener: AppChangeListener) {
        switchListener = listener
    }


    interface AppChangeListener{
        fun onForeground(activity: Activity)
        fun onBackground(activity: Activity)
    }
}
