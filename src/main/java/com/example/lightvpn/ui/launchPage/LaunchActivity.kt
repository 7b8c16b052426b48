/*
 * Runs the splash flow: until the user accepts, a privacy page is shown, and after that a looping
 * logo animation appears with a progress bar that counts up before the start ad is requested.
 * Acceptance is kept in shared preferences, so later launches go straight to the progress page.
 * The progress speed comes from the shared duration field, which an ad-pool observer lowers once
 * both the home and start ads are ready. When the bar finishes, the flow goes through the ad
 * callbacks and always ends by opening MainActivity and finishing this activity.
 */
package com.example.lightvpn.ui.launchPage

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.example.lightvpn.Const
import com.example.lightvpn.R
import com.example.lightvpn.ad.AdManager
import com.example.lightvpn.ad.base.AdWrapper
import com.example.lightvpn.ad.callback.FullAdCallback
import com.example.lightvpn.extend.backgroundCorner
import com.example.lightvpn.extend.clickNoRipple
import com.example.lightvpn.extend.getString
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.WebActivity
import com.example.lightvpn.ui.base.BaseActivity
import com.example.lightvpn.ui.mainPage.MainActivity
import com.example.lightvpn.ui.view.MyText
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class LaunchActivity : BaseActivity(), FullAdCallback {
    /**
     * True means the privacy page is still needed; the stored value defaults to true, so a fresh
     * install shows it. Because it is Compose state, setting it to false recomposes the content
     * into the launch page.
     */
    private var showAgree by mutableStateOf(DataSourceProvider.sp.getBoolean(Const.ConfigParam.privacyAgree, true))
    private var delayJob: Job? = null
    /**
     * Multiplier for the per-step delay in ProgressView: 5 gives 50 ms per step, about 5 s over
     * 101 steps, and 1 gives about 1 s.
     */
    var duration = 5L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // An always-enabled handler with an empty body, so back presses do nothing on this
            // screen.
            BackHandler(true) {}
            if (showAgree) {
                AgreePage()
            } else {
                LaunchPage()

                // This branch runs on every recomposition, so the ad-pool check repeats each time
                // it composes.
                AdManager.checkAdPool()
                try {
                    // Recomposition would otherwise attach another observer each time; the guard
                    // keeps it to one.
                    if (AdManager.skipLiveData.hasActiveObservers()) {
                        return@setContent
                    }
                    // Speed up the progress once both the home and start ads are ready
                    AdManager.skipLiveData.observe(this) {
                        if (it.contains(Const.AdConst.AD_HOME) && it.contains(Const.AdConst.AD_START)) {
                            duration = 1
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }

    }

    @Composable
    private fun LaunchPage() {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The asset loads asynchronously, and the animation draws nothing until the
            // composition is ready.
            val composition by rememberLottieComposition(LottieCompositionSpec.Asset("anim/logo.json"))
            LottieAnimation(
                composition = composition,
                modifier = Modifier.align(Alignment.TopCenter),
                iterations = Int.MAX_VALUE,
                contentScale = ContentScale.None
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 100.dp)
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MyText(text = getString(R.string.app_name), fontSize = 26.sp)

                Image(
                    painter = painterResource(id = R.mipmap.pic_setting_bottom),
                    contentDescription = null
                )
            }

            //进度条
            ProgressView(Modifier.padding(bottom = 100.dp).align(Alignment.BottomCenter))
        }
    }

    @Composable
    private fun AgreePage() {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Image(
                painter = painterResource(id = R.mipmap.pic_logo),
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            MyText(
                text = getString(R.string.app_name),
                fontSize = 26.sp,
                modifier = Modifier.padding(top = 300.dp).align(Alignment.TopCenter)
            )

            AcceptView(Modifier.padding(bottom = 50.dp).align(Alignment.BottomCenter))
        }
    }

    @Composable
    private fun AcceptView(modifier: Modifier) {
        Column(
            modifier = modifier.fillMaxWidth(0.85f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .padding(bottom = 10.dp)
                    .fillMaxWidth()
                    .height(42.dp)
                    .backgroundCorner(Color(0xFFDF8139), 10.dp)
                    .clickNoRipple {
                        // The state is flipped before it is saved, so the page switches at once.
                        // The saved false makes the next launch skip this page.
                        showAgree = false
                        DataSourceProvider.sp.edit {
                            putBoolean(Const.ConfigParam.privacyAgree, false)
                        }
                    }
            ) {
                MyText(text = "Accept", fontSize = 16.sp, modifier = Modifier.align(Alignment.Center))
            }

            // The whole paragraph is clickable, not only the highlighted "Privacy Policy" span.
            Text(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(color = Color(0xFF999999), fontSize = 12.sp)) {
                        append("We are committed to protecting your privacy and providing a secure and reliable online experience for all users. You can click on")
                    }
                    withStyle(SpanStyle(color = Color(0xFFDF8139), fontSize = 12.sp)) {
                        append(" Privacy Policy ")
                    }
                    withStyle(SpanStyle(color = Color(0xFF999999), fontSize = 12.sp)) {
                        append(" to learn more about relevant policies.")
                    }
                },
                modifier = Modifier.clickNoRipple {
                    // The web page opens on top of this activity, so returning shows the privacy
                    // page again.
                    startActivity(Intent(this@LaunchActivity, WebActivity::class.java))
                }
            )
        }
    }

    @Composable
    private fun ProgressView(modifier: Modifier) {
        var progress by remember { mutableStateOf(0f) }

        // The Unit key starts this loop once each time ProgressView enters the composition and
        // does not restart it on recomposition.
        LaunchedEffect(Unit) {
            // Each of the 101 steps adds 0.01 and waits duration × 10 ms. With duration 5 the bar
            // reaches 1.0 after roughly 5 s.
            repeat(101) {
                progress += 0.01f
                delay(duration * 10)
            }

            // This runs only after the loop ends, so the mask appears once the bar is full.
            showLoadingMask()
        }

        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier
                    .padding(top = 200.dp)
                    .fillMaxWidth(0.9f)
                    .height(10.dp),
                color = Color(0xFFDF8139),
                trackColor = Color(0x10FFFFFF)
            )

            MyText(
                text = "${(progress * 100).toInt()}%",
                modifier = Modifier.padding(top = 10.dp),
                color = Color.White
            )
        }
    }

    private fun showOpenAd() {
        // The ad is requested either because of the first-open flag or because show_openAd was set
        // on an earlier call. Since show_openAd defaults to false, the first launch depends only
        // on the first-open flag.
        if (DataSourceProvider.getFirstOpenAd_bottom() || DataSourceProvider.sp.getBoolean(Const.ConfigParam.show_openAd, false)
        ) {
            // Sets this activity as the callback before asking the pool, so getFullFromPool can
            // deliver the result here.
            AdManager.fullCallBack = this@LaunchActivity
            AdManager.getAdInstanceFromPool(Const.AdConst.AD_START)
        } else {
            startActivity(Intent(this@LaunchActivity, MainActivity::class.java))
            finish()
        }
        // This runs whichever branch was taken, so every call after the first asks for the start
        // ad.
        DataSourceProvider.sp.edit().apply {
            putBoolean(Const.ConfigParam.show_openAd, true)
            apply()
        }
    }

    /**
     * This BaseActivity hook just hands off to showOpenAd.
     */
    override fun loadingAfterJob() {
        showOpenAd()
    }

    /**
     * A null wrapper means no start ad came from the pool, so the user goes straight to
     * MainActivity instead of waiting.
     */
    override fun getFullFromPool(adWrapper: AdWrapper?) {
        if (adWrapper != null) {
            adWrapper.showAdInstance(this@LaunchActivity)
        } else {
            startActivity(Intent(this@LaunchActivity, MainActivity::class.java))
            finish()
        }
    }

    /**
     * After a shown ad is closed, this is the only route to MainActivity; finish keeps the splash
     * out of the back stack.
     */
    override fun onCloseFull() {
        startActivity(Intent(this@LaunchActivity, MainActivity::class.java))
        finish()
    }
}
