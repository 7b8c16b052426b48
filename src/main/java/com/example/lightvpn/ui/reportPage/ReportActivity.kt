/*
 * Shows a result page after a VPN attempt, with a status picture, the chosen server row and a
 * native ad pinned to the bottom. The activity registers itself as the small-ad callback and asks
 * the ad pool for the report ad; the pool answers through getSmallFromPool, which fills adObj so
 * Compose redraws the ad slot. Leaving by the return icon or back calls showLoadingMask, and
 * loadingAfterJob then either requests the finish interstitial or opens MainActivity. When an
 * interstitial is shown, navigation waits for onCloseFull.
 */
package com.example.lightvpn.ui.reportPage

import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.example.lightvpn.Const
import com.example.lightvpn.R
import com.example.lightvpn.ad.AdManager
import com.example.lightvpn.ad.base.AdWrapper
import com.example.lightvpn.ad.callback.FullAdCallback
import com.example.lightvpn.ad.callback.SmallAdCallback
import com.example.lightvpn.extend.clickNoRipple
import com.example.lightvpn.extend.getFlagBitmap
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.base.BaseActivity
import com.example.lightvpn.ui.mainPage.MainActivity
import com.example.lightvpn.ui.mainPage.MainViewModel
import com.example.lightvpn.ui.mainPage.VpnState
import com.example.lightvpn.ui.view.BorderImage
import com.example.lightvpn.ui.view.MyText
import com.example.lightvpn.ui.view.NativeAdsView

class ReportActivity : BaseActivity(), SmallAdCallback, FullAdCallback {
    /**
     * Compose state for the delivered native ad; it stays null until the pool answers, and while
     * null the bottom slot draws nothing.
     */
    var adObj: MutableState<AdWrapper?> = mutableStateOf(null)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // statusBarsPadding keeps the return icon below the system status bar instead of
                // under it.
                Box(modifier = Modifier.statusBarsPadding(), contentAlignment = Alignment.TopStart) {
                    Image(
                        painterResource(id = R.mipmap.i_return),
                        modifier = Modifier
                            .padding(start = 15.dp, top = 15.dp)
                            .size(24.dp)
                            .clickNoRipple {
                                // The return icon does not finish the activity itself; it makes
                                // the same call as onBackPressed, so both exits share one path.
                                showLoadingMask()
                            },
                        contentDescription = null
                    )
                }
                Box(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Reading adObj.value here ties this content to the state, so the assignment
                    // in getSmallFromPool recomposes it and shows NativeAdsView.
                    adObj.value?.let {
                        NativeAdsView(
                            it,
                            Modifier
                                .padding(bottom = 20.dp)
                                .align(Alignment.BottomCenter)
                        )
                    }
                }

            }
        }
        //加载报告页原生广告
        AdManager.setSmallCallBack(this, Const.AdConst.AD_REPORT)
        // The callback is registered before the request, so an answer delivered during this call
        // already has a receiver.
        AdManager.getAdInstanceFromPool(Const.AdConst.AD_REPORT)
    }

    @Composable
    override fun TopView() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(
                        id = if (MainViewModel.vpnIsConnected()) {
                            R.mipmap.pic_succeeded
                        } else if (MainViewModel.vpnIsFail()) {
                            R.mipmap.pic_failed
                        } else {
                            R.mipmap.pic_disconnect
                        }
                    ), contentDescription = null
                )
                // The status text is drawn over the lower part of the picture, aligned to its
                // bottom centre and lifted by 70dp of bottom padding.
                MyText(
                    text = if (MainViewModel.vpnIsConnected()) {
                        "Succeed"
                    } else if (MainViewModel.vpnIsFail()) {
                        "Fail"
                    } else {
                        "Disconnect"
                    }, modifier = Modifier
                        .padding(bottom = 70.dp)
                        .align(Alignment.BottomCenter),
                        fontSize = 26.sp
                )
            }

            SelectVpsView()
            // The animation appears only when vpnViewState reports CONNECT_FAIL, read directly
            // here rather than through vpnIsFail.
            if (MainViewModel.vpnViewState.vpnState == VpnState.CONNECT_FAIL) {
                LottieView()
            }
        }
    }

    @Composable
    private fun LottieView() {
        val composition by rememberLottieComposition(
            LottieCompositionSpec.Asset("anim/report.json")
        )
        // Int.MAX_VALUE iterations makes the animation repeat for as long as the page is shown.
        LottieAnimation(
            composition = composition,
            modifier = Modifier
                .padding(top = 10.dp, bottom = 20.dp)
                .fillMaxWidth()
                .clickNoRipple {
                    // Tapping picks the optimal server and then only finishes this activity,
                    // skipping both the interstitial and the explicit start of MainActivity.
                    DataSourceProvider.chooseOptimal()
                    finish()
                },
            iterations = Int.MAX_VALUE,
            contentScale = ContentScale.None
        )
    }

    @Composable
    private fun SelectVpsView() {
        Row(
            modifier = Modifier
                .padding(top = 23.dp)
                .height(54.dp)
                .fillMaxWidth(0.65f)
                .background(color = Color(0x10FFFFFF), shape = RoundedCornerShape(8.dp))
                .clickNoRipple {

                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // When no server view state is set, the flag lookup receives an empty abbreviation
            // instead of null.
            BorderImage(
                modifier = Modifier
                    .padding(start = 10.dp)
                    .size(38.dp, 24.dp),
                flagBitmap = getFlagBitmap(
                    DataSourceProvider.getChooseServerViewState().value?.serverCouAbbr
                        ?: ""
                ),
                borderWidth = 1.dp,
                borderColor = Color.White,
                cornerSize = 4.dp,
                ContentScale.FillBounds
            )
            // Without a chosen server the label reads "Optimal server"; long aliases are cut to
            // one line with an ellipsis.
            Text(
                text = DataSourceProvider.getChooseServerViewState().value?.serverAlias
                    ?: "Optimal server",
                modifier = Modifier.padding(start = 10.dp, end = 10.dp),
                color = Color.White, overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The weighted spacer takes all leftover width, pushing the status icon to the right
            // edge of the row.
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painterResource(
                    id = if (MainViewModel.vpnIsConnected()) {
                        R.mipmap.ic_succeeded
                    } else if (MainViewModel.vpnIsFail()) {
                        R.mipmap.ic_failed
                    } else {
                        R.mipmap.ic_duank
                    }
                ), modifier = Modifier
                    .padding(end = 10.dp)
                    .size(20.dp), contentDescription = null
            )
        }
    }


    /**
     * super is not called, so back never closes the page directly and always goes through
     * showLoadingMask.
     */
    override fun onBackPressed() {
        showLoadingMask()
    }

    override fun getSmallFromPool(adWrapper: AdWrapper) {
        // Assigning the state value triggers recomposition of the bottom ad slot.
        this.adObj.value = adWrapper
    }

    override fun loadingAfterJob() {
        // This override delegates to showIntAd, which decides how the page is left.
        showIntAd()
    }

    /**
     * 展示插屏广告
     */
    private fun showIntAd() {
        // getExtraAd_bottom decides whether a finish interstitial is requested; when it returns
        // false, the page goes straight back to MainActivity.
        if (DataSourceProvider.getExtraAd_bottom()) {
            // Registering the full-ad callback first lets the pool's answer arrive at
            // getFullFromPool.
            AdManager.setFullCallBack(this)
            AdManager.getAdInstanceFromPool(Const.AdConst.AD_FINISH)
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun getFullFromPool(adWrapper: AdWrapper?) {
        // A non-null wrapper is shown and the method returns early, so navigation is left to
        // onCloseFull after the ad closes.
        if (adWrapper != null) {
            adWrapper.showAdInstance(this)
            return
        }
        // A null wrapper means no finish ad was available, so the page navigates at once, just as
        // if the ad had been closed.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCloseFull() {
        // Once the interstitial is closed, MainActivity is started and this page finishes, ending
        // the exit path.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
