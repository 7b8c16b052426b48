/*
 * Shows a modal notice that the user cannot dismiss, built from a title, a message taken from a
 * string resource and one orange Ok button. Its only way out is the button, which closes the
 * hosting activity together with the activities below it in its task.
 */
package com.example.lightvpn.ui.dialogs

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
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
fun AttentionDialog() {
    // The cast needs the composable to run inside an Activity context; any other context throws
    // ClassCastException here.
    val activity = LocalContext.current as Activity
    // The empty dismiss handler means back presses and taps outside leave the dialog open.
    Dialog(onDismissRequest = {}) {
        Column(
            modifier = Modifier
                .width(315.dp)
                .backgroundCorner(Color(0xFF383734), 17.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MyText(
                text = "Attention", modifier = Modifier.padding(top = 20.dp), fontSize = 16.sp
            )
            // fillMaxWidth(0.8f) takes a share of the 315dp column, so the message wraps within
            // 252dp and is centred.
            MyText(
                text = R.string.due_to_policy.getString(),
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth(0.8f),
                color = Color.White,
                textAlign = TextAlign.Center,
                fontSize = 16.sp
            )
            Box(
                modifier = Modifier
                    .padding(top = 51.dp, bottom = 16.dp)
                    .size(155.dp, 42.dp)
                    .backgroundCorner(Color(0xFFDF8139), 10.dp)
                    .clickNoRipple {
                        // finishAffinity finishes this activity and those below it with the same
                        // affinity in the task.
                        activity.finishAffinity()
                    }
            ) {
                Text(
                    "Ok", modifier = Modifier.align(Alignment.Center), color = Color.White,
                    fontSize = 16.sp
                )
            }
        }
    }
}
