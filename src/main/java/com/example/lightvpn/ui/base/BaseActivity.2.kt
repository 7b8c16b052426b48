package com.example.lightvpn.ui.base

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun SystemBarTheme() {
    val systemUiController = rememberSystemUiController()
    systemUiController.setStatusBarColor(Color.Transparent, true)
    // Contrast enforcement is off so the system adds no scrim and the bar stays fully transparent
    // with dark icons.
    systemUiController.setNavigationBarColor(
        color = Color.Transparent,
        darkIcons = true,
        navigationBarContrastEnforced = false
    )
}
