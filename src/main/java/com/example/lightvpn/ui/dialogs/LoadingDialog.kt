/*
 * Provides a blocking loading overlay: while shown, it dims the whole screen, swallows back
 * presses and taps, and centres a progress spinner.
 */
package com.example.lightvpn.ui.dialogs

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.lightvpn.extend.clickNoRipple

/**
 * Shows a full-screen dimmed overlay with a centred spinner while visible is true; when false,
 * nothing is composed.
 */
@Composable
fun LoadingDialog(visible: Boolean) {
    if (visible) {
        // The empty handler consumes back presses, and it is only registered while visible, so
        // back navigation works normally once loading ends.
        BackHandler(enabled = true) { }
        // The empty no-ripple click consumes taps so content underneath cannot be pressed through
        // the dim layer.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color(0x60000000))
                .clickNoRipple { }, contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.primary
            )
        }

    }
}
