/*
 * Shows a full-screen WebView for the given URL, with a back arrow at its top-left, only while
 * visible is true. The arrow just calls block, so the caller must flip visible to hide it.
 */
package com.example.lightvpn.ui.view

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.lightvpn.extend.clickNoRipple

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewContainer(url: String, visible: Boolean, block: () -> Unit = {}) {

    if (visible) {
        Box(
            Modifier
                .fillMaxSize()
                .clickNoRipple { },
            contentAlignment = Alignment.TopStart
        ) {
            // The factory runs only when the view enters composition, so the URL loads once.
            // Toggling visible off and on builds a new WebView and reloads the page.
            AndroidView(factory = {context->
                WebView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    settings.javaScriptEnabled = true

                    // A plain WebViewClient keeps link navigation inside this WebView rather than
                    // opening a browser.
                    webViewClient = WebViewClient()

                    loadUrl(url)
                }
            }, modifier = Modifier)
            // Declared after the AndroidView, so the Box draws the arrow on top of the page.
            Icon(
                Icons.Filled.ArrowBack,
                null,
                modifier = Modifier
                    .padding(start = 10.dp, top = 20.dp)
                    .size(25.dp)
                    .clickNoRipple {
                        block()
                    }
            )
        }

    }

}
