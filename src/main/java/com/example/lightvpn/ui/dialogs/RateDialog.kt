/*
 * Presents a fixed-size rating prompt in a dialog with a message, a rating control and an outlined
 * "Next Time" button. Both the rating control and the button call the same block, so the caller
 * cannot tell which one fired. Closing is left to the caller, because the dialog ignores dismiss
 * requests.
 */
package com.example.lightvpn.ui.dialogs

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.lightvpn.extend.backgroundCorner
import com.example.lightvpn.extend.clickNoRipple
import com.example.lightvpn.ui.view.MyText
import com.example.lightvpn.ui.view.RateView

/**
 * With the default empty block, pressing Next Time does nothing and the dialog stays open.
 */
@Composable
fun RateDialog(block: () -> Unit = {}) {
    // The empty onDismissRequest means back presses and outside taps never close this dialog; it
    // only disappears when the caller stops composing RateDialog.
    Dialog({}) {
        Column(
            Modifier
                .width(315.dp)
                .height(252.dp)
                .backgroundCorner(
                    color = Color(0xFF383734), dp = 28.dp
                ), Arrangement.Top, Alignment.CenterHorizontally
        ) {
            MyText(
                "We are honored to serve you. If you are satisfied, please provide us with more support",
                modifier = Modifier.padding(start = 10.dp, top = 40.dp, end = 10.dp, bottom = 32.dp),
                color = Color(0xFFFFFFFF),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            // Any value RateView passes to this lambda is not forwarded; block is called with no
            // rating.
            RateView {
                block()
            }
            // Padding comes before size in the chain, so the 15.dp vertical gap sits outside the
            // 155×42 bordered area and does not shrink it.
            Box(
                Modifier
                    .padding(horizontal = 0.dp, vertical = 15.dp)
                    .size(155.dp, 42.dp)
                    .border(1.dp, Color(0xFFDF8139), RoundedCornerShape(10.dp))
                    .clickNoRipple {
                        block()
                    }, contentAlignment = Alignment.TopStart
            ) {
                MyText(
                    "Next Time",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color(0xFFDF8139),
                    fontSize = 14.sp
                )
            }
        }
    }
}
