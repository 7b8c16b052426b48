/*
 * Three colours that ScreensTest expects delay texts to take by ping.
 */
package com.example.lightvpn.ui.theme

import androidx.compose.ui.graphics.Color

val MGreen = Color(0xFF3DDC84)
val MYellow = Color(0xFFFFC107)
val MRed = Color(0xFFF44336)
