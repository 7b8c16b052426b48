/*
 * Screen that shows a fixed privacy-policy URL in a visible web container, handing it finish so
 * the container's callback closes this activity.
 */
package com.example.lightvpn.ui

import android.os.Bundle
import com.example.lightvpn.ui.base.BaseActivity
import com.example.lightvpn.ui.view.WebViewContainer

class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            WebViewContainer(url = "https://app.example/privacy", visible = true, block = ::finish)
        }
    }
}
