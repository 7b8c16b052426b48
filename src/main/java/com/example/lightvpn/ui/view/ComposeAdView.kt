/*
 * Hosts a native ad inside Compose by embedding a plain FrameLayout through AndroidView. The ad
 * wrapper fills that container from a coroutine, and a layout request is then posted on the host
 * view. Each time the lifecycle re-enters STARTED, the composable's recompose scope is
 * invalidated.
 */
package com.example.lightvpn.ui.view

import android.app.Activity
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentRecomposeScope
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.example.lightvpn.ad.base.AdWrapper
import kotlinx.coroutines.launch

@Composable
fun NativeAdsView(adWrapper: AdWrapper, modifier: Modifier) {
    // The cast requires the composition's context to be an Activity itself and throws otherwise.
    val activity = LocalContext.current as Activity
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val recompose = currentRecomposeScope
    // Kept across recompositions, but reset to true if this composable leaves and re-enters
    // composition.
    val isFirst = remember { mutableStateOf(true) }
    val localView = LocalView.current
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        AndroidView(
            factory = { context -> FrameLayout(context) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 0.dp),
            update = {
                // The first update pass is skipped; the ad is shown on later updates
                if (isFirst.value.not()) {
                    // Tied to the composition, so the work is cancelled when the composable
                    // leaves.
                    scope.launch {
                        // Here it is the FrameLayout built by the factory above.
                        adWrapper.showAdInstance(activity, it)
                        // Posting defers the layout request until after the current frame's pass.
                        localView.post {
                            localView.requestLayout()
                        }
                    }
                } else {
                    isFirst.value = false
                }
            },
        )

        // Forces a recomposition each time the lifecycle reaches STARTED
        LaunchedEffect(lifecycleOwner) {
            // The block runs on each entry into STARTED and is cancelled when the lifecycle drops
            // below it.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                recompose.invalidate()
            }
        }
    }
}
