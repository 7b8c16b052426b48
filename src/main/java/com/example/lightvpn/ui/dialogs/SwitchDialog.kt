/*
 * Shows a modal prompt asking whether to switch VPN servers while a connection is active. The
 * current server's abbreviation comes from DataSourceProvider's chosen-server view state, and the
 * target name comes from the caller. Both buttons only run the caller's callbacks, so the caller
 * must stop composing the dialog for it to close.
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
import com.example.lightvpn.extend.backgroundCorner
import com.example.lightvpn.extend.clickNoRipple
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.view.MyText

@Composable
fun SwitchDialog(toServer:String,cancelBlock:()->Unit={},confirmBlock:()->Unit={}){
    // The empty dismiss handler makes back presses and outside taps do nothing, so only the two
    // buttons answer the prompt.
    Dialog(onDismissRequest = {}) {
        Box(
            modifier = Modifier
                .width(315.dp)
                .height(202.dp)
                .backgroundCorner(color = Color(0xFF383734), dp = 28.dp)
        ) {
            // Requires a chosen server: a null value throws here.
            val activeServer=DataSourceProvider.getChooseServerViewState().value!!
            // The abbreviation is read during composition and fills the "from" slot, while
            // toServer is inserted verbatim as the target.
            val fromServer=activeServer.serverCouAbbr
            MyText(text ="The VPN is already connected, Do you want to switch the server from the $fromServer node with a $toServer node?" , modifier = Modifier

                .padding(top = 30.dp)
                .fillMaxWidth(0.8f)
                .align(Alignment.TopCenter), Color.White, 16.sp,
                textAlign = TextAlign.Center)
            // The outlined bottom-left button confirms the switch.
            Box(
                modifier = Modifier.padding(start = 16.dp,bottom=16.dp).size(125.dp, 42.dp).
                border(1.dp,color=Color(0xFFDF8139), RoundedCornerShape(10.dp)).
                align(Alignment.BottomStart).
                clickNoRipple(onClick = { confirmBlock.invoke() })
            ){
                MyText(text = "Switch", modifier = Modifier.align(Alignment.Center), Color(0xFFDF8139), 16.sp)
            }
            // Each button is 16 + 125 = 141dp from its edge, so the 315dp box leaves a 33dp gap
            // between them.
            Box(
                modifier = Modifier.padding(end = 16.dp,bottom=16.dp).size(125.dp, 42.dp).
                backgroundCorner(color = Color(0xFFDF8139), dp = 10.dp).
                align(Alignment.BottomEnd).
                clickNoRipple(onClick = { cancelBlock.invoke() })
            ){
                MyText(text = "Cancel", modifier = Modifier.align(Alignment.Center), Color.White, 16.sp)
            }
        }
    }
}
