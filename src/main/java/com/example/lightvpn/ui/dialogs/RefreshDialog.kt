/*
 * Shows a fixed-size modal prompt with a message and two buttons. The outlined Refresh button runs
 * confirmBlock and the filled Cancel button runs cancelBlock. Nothing here hides the dialog, so
 * the caller must stop composing RefreshDialog to close it.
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

/**
 * Both callbacks default to no-ops, so a caller passing neither gets buttons that do nothing.
 */
@Composable
fun RefreshDialog(cancelBlock:()->Unit = {}, confirmBlock:()->Unit = {}){

    // This shape draws the Refresh button's border, matching the 10dp corner of the Cancel
    // button's background.
    val cornerShape = RoundedCornerShape(10.dp)

    // The empty onDismissRequest means back presses and outside taps are ignored; only the two
    // button callbacks react to the user.
    Dialog(onDismissRequest = {}){
        // Each button takes 16dp padding plus 135dp width, 151dp per side, so in this 315dp card
        // they leave a 13dp gap and never overlap.
        Box(modifier = Modifier
            .width(315.dp)
            .height(183.dp)
            .backgroundCorner(Color(0xFF383734), 28.dp),
            contentAlignment = Alignment.TopStart){
            // The message starts 40dp down; the buttons' 68dp bottom footprint leaves it about
            // 75dp of height in the 183dp card.
            MyText(
                text = R.string.refreshing_will.getString(),
                modifier = Modifier
                    .padding(top = 40.dp)
                    .fillMaxWidth(0.8f)
                    .align(Alignment.TopCenter),
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            // Padding comes before size, so the button itself is 135x52 and the padding adds space
            // toward the card edges.
            Box(modifier = Modifier
                .padding(start = 16.dp, bottom = 16.dp)
                .size(135.dp, 52.dp)
                .border(1.dp,Color(0xFFDF8139), cornerShape)
                .align(Alignment.BottomStart)
                .clickNoRipple { confirmBlock() },
                contentAlignment = Alignment.TopStart
            ){
                MyText("Refresh", color = Color(0xFFDF8139), fontSize = 16.sp, modifier = Modifier
                    .align(Alignment.Center)
                )
            }
            // Uses the same geometry as the Refresh button, mirrored to the bottom end.
            Box(modifier = Modifier
                .padding(end = 16.dp, bottom = 16.dp)
                .size(135.dp, 52.dp)
                .backgroundCorner(Color(0xFFDF8139), 10.dp)
                .align(Alignment.BottomEnd)
                .clickNoRipple { cancelBlock() },
                contentAlignment = Alignment.TopStart
            ){
                MyText("Cancel", color = Color.White, fontSize = 16.sp, modifier = Modifier
                    .align(Alignment.Center))
            }
        }
    }
}
