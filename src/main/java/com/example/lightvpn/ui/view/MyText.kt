/*
 * Wraps Material3 Text so that every caller gets the bundled font, with white 18sp text and no
 * alignment unless the caller passes its own.
 */
package com.example.lightvpn.ui.view

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.example.lightvpn.R

/**
 * Text in the app's own font, white unless a colour is given.
 */
@Composable
fun MyText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    fontSize: TextUnit = 18.sp,
    textAlign: TextAlign? = null
) {
    // The FontFamily is built from R.font.font on each composition; a null textAlign leaves
    // alignment to Text's default.
    Text(text, modifier, color, fontSize, fontFamily = FontFamily(Font(R.font.font)), textAlign = textAlign)
}
