/*
 * Shows a modal dialog announcing an app update, with a title, a body text, an optional Cancel
 * button and an Upgrade button. Pressing Upgrade calls toPlayStore with the current context and
 * then the caller's confirmBlock. Pressing Cancel calls only cancelBlock. The dialog keeps no
 * shown or hidden state of its own, so the caller decides when it appears and disappears.
 */
package com.example.lightvpn.ui.dialogs

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.lightvpn.extend.backgroundCorner
import com.example.lightvpn.extend.clickNoRipple
import com.example.lightvpn.extend.toPlayStore
import com.example.lightvpn.ui.view.MyText

/**
 * Both callbacks default to doing nothing, and force defaults to false, so by default the Cancel
 * button is shown.
 */
@Composable
fun UpdateDialog(
    title: String,
    content: String,
    force: Boolean = false,
    cancelBlock: () -> Unit = {},
    confirmBlock: () -> Unit = {}
) {
    // The context is read here, during composition, because the click lambda runs later, outside
    // any composable scope, where LocalContext.current cannot be read.
    val context = LocalContext.current
    // Back presses and outside taps are ignored, so the dialog stays until the caller stops
    // composing it from cancelBlock or confirmBlock. When force is true, Upgrade is the only
    // way out.
    Dialog(onDismissRequest = {}) {
        // The card has a fixed width of 315dp with 28dp rounded corners, and every child is
        // centred horizontally within it.
        Column(
            modifier = Modifier
                .width(315.dp)
                .backgroundCorner(Color(0xFF383734), 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title takes 80% of the card width, leaving equal side margins once it is
            // centred.
            MyText(
                text = title,
                modifier = Modifier
                    .padding(top = 20.dp)
                    .fillMaxWidth(0.8f),
                color = Color.White,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            // The body is at least 100dp tall but has no upper limit, so long content makes the
            // dialog taller instead of being clipped.
            Text(
                text = content,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth(0.8f)
                    .heightIn(min = 100.dp, max = Dp.Unspecified),
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            // SpaceAround spreads the two buttons evenly across the row; when force is true, the
            // single Upgrade button ends up centred in the row.
            Row(
                modifier = Modifier
                    .padding(top = 20.dp, end = 16.dp, bottom = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                // A mandatory update offers no cancel button
                if (!force) {
                    // Cancel is only outlined, with no fill, so it stands apart from the filled
                    // Upgrade button.
                    Box(
                        modifier = Modifier
                            .size(125.dp, 42.dp)
                            .border(
                                1.dp,
                                color = Color(0xFFD87716),
                                shape = RoundedCornerShape(10.dp)
                            )
                            .clickNoRipple {
                                // Cancel neither opens the store nor closes anything itself;
                                // hiding the dialog is left to cancelBlock.
                                cancelBlock()
                            }) {
                        MyText(
                            text = "Cancel",
                            modifier = Modifier.align(Alignment.Center),
                            color = Color(0xFFDF8139),
                            fontSize = 14.sp
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .size(125.dp, 42.dp)
                        .backgroundCorner(Color(0xFFDF8139), 10.dp)
                        .clickNoRipple {
                            // toPlayStore runs before confirmBlock, so the caller's handler runs
                            // only after the store request has been made.
                            toPlayStore(context)
                            confirmBlock()
                        }) {
                    MyText(
                        text = "Upgrade",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = 16.sp
                    )
                }
            }
        }
    }
}
