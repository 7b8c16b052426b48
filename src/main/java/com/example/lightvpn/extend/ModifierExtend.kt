/*
 * Compose modifier helpers: a rounded-corner background, and a ripple-free click handler that
 * locks itself for a delay after each click so rapid repeat taps are dropped.
 */
package com.example.lightvpn.extend

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay

fun Modifier.backgroundCorner(color: Color = Color.White, dp: Dp): Modifier {
    return composed {
        background(color, RoundedCornerShape(dp))
    }
}

fun Modifier.clickNoRipple(
    enabled: Boolean = true, delay: Long = 300, onClick: () -> Unit
): Modifier {
    return composed {
        //点击状态
        val clickState = remember {
            mutableStateOf(!enabled)
        }
        // Restarts whenever the lock flag changes; when locked it waits delay milliseconds then
        // unlocks, so with the default 300 a second tap within 300 ms is ignored.
        LaunchedEffect(clickState.value) {
            if (clickState.value) {
                delay(delay)
                clickState.value = !clickState.value
            }
        }

        val clickEnable = enabled && !clickState.value
        //无点击水波纹效果
        val interactionSource = remember { MutableInteractionSource() }
        clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = clickEnable,
        ) {
            // Locking here triggers the delay effect above.
            clickState.value = !clickState.value
            onClick.invoke()
        }
    }
}
