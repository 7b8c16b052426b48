/*
 * Shows a fixed-size modal card that asks whether to disconnect the VPN, with a message from a
 * string resource above two side-by-side buttons. The outlined "Disconnect" button calls
 * confirmBlock, and the filled "Cancel" button calls cancelBlock. Neither button hides the dialog,
 * so the caller controls whether it is shown.
 */
package com.example.lightvpn.ui.dialogs

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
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

import com.example.lightvpn.R
import com.example.lightvpn.extend.backgroundCorner
import com.example.lightvpn.extend.clickNoRipple
import com.example.lightvpn.extend.getString
import com.example.lightvpn.ui.view.MyText

@Composable
fun DropDialog(cancelBlock: () -> Unit = {}, confirmBlock: () -> Unit = {}) {
    // The empty onDismissRequest means a back press or an outside tap does nothing. The dialog
    // goes away only when the caller stops composing it, usually from inside one of the two
    // callbacks.
    Dialog (onDismissRequest = {}, content = {
                Box(
            modifier = Modifier
                .width(315.dp)
                .height(183.dp)
                .backgroundCorner(Color(0xFF383734), 28.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The message uses 80% of the 315dp card width (252dp) and is centred 40dp below the
            // top edge, which leaves the bottom strip free for the buttons.
            MyText(modifier = Modifier
                .padding(top = 40.dp)
                .fillMaxWidth(0.8f)
                .align(Alignment.TopCenter), color = Color.White, fontSize = 14.sp, textAlign = TextAlign.Center, text = R.string.the_vpn_has_been.getString())

            // Both buttons are 135dp wide with 16dp side insets, so 315 - 2×16 - 2×135 = 13dp
            // separates them.
            Box(
                modifier = Modifier
                    .padding(start = 16.dp, bottom = 16.dp)
                    .size(135.dp, 52.dp)
                    .border(
                        1.dp,
                        Color(0xFFDF8139),
                        RoundedCornerShape(10.dp)
                    )
                    .align(Alignment.BottomStart)
                    .clickNoRipple { confirmBlock() }, contentAlignment = Alignment.TopStart
            ) {
                // This label, like the one on Cancel, is a hard-coded literal rather than a string
                // resource, so it will not be translated.
                MyText(text = "Disconnect", color = Color(0xFFDF8139), fontSize = 16.sp, modifier = Modifier.align(Alignment.Center))
            }

            Box(
                modifier = Modifier
                    .padding(end = 16.dp, bottom = 16.dp)
                    .size(135.dp, 52.dp)
                    .backgroundCorner(Color(0xFFDF8139), 10.dp)
                    .align(Alignment.BottomEnd)
                    .clickNoRipple { cancelBlock() }, contentAlignment = Alignment.TopStart
            ) {
                // The white text sits on the solid orange fill, the reverse of the outlined
                // button.
                MyText(text = "Cancel", color = Color.White, fontSize = 16.sp, modifier = Modifier.align(Alignment.Center))
            }
        }
    })
}
