/*
 * Draws a row of rating icons whose checked look follows the last tapped index in rateStyleState.
 * Tapping one of the first four stores its index, which checks every icon up to it. The highest of
 * those four, and a fifth always-checked icon that rocks back and forth, also open the store page.
 * Every tap ends by calling block so the caller can react.
 */
package com.example.lightvpn.ui.view

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.lightvpn.R
import com.example.lightvpn.extend.clickNoRipple
import com.example.lightvpn.extend.toPlayStore

@Composable
fun RateView(block: () -> Unit = {}) {
    val context = LocalContext.current

    val rateViewState = remember { mutableStateOf(true) }
    // -1 is below every loop index, so all four icons start unchecked. Taps later set it to a
    // value from 0 to 4.
    val rateStyleState = remember { mutableStateOf(-1) }

    val shakeState = rememberInfiniteTransition("")
    // The angle swings from -25 to 25 degrees over 500 ms and then back, so one full rock takes a
    // second.
    val shakeAnim = shakeState.animateFloat(
        -25F, 25F, infiniteRepeatable(tween(500, easing = LinearEasing), RepeatMode.Reverse), ""
    )
    Row(
        horizontalArrangement = Arrangement.Start,

        verticalAlignment = Alignment.Top,
    ) {
        for (i in 0..3) {
            CoilImage(
                Modifier
                    .padding(horizontal = 5.dp)
                    .size(45.dp)
                    .clickNoRipple {
                        if (i >= 3) {
                            //跳转到商店
                            toPlayStore(context)
                        } else {
                            rateViewState.value = false
                        }
                        rateStyleState.value = i
                        block()
                    },
                if (rateStyleState.value < i) {
                    R.mipmap.ic_rate_uncheck
                } else {
                    R.mipmap.ic_rate_checked
                }
            )

        }
        CoilImage(
            Modifier
                .rotate(shakeAnim.value)
                .padding(horizontal = 5.dp)
                .size(45.dp)
                .clickNoRipple {
                    //跳转到商店
                    toPlayStore(context)

                    rateStyleState.value = 4
                    block()
                },
            R.mipmap.ic_rate_checked
        )


    }
}
