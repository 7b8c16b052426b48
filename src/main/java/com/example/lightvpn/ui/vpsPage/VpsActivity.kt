/*
 * Shows a two-column grid of servers from DataSourceProvider, lets the user pick one, and passes
 * the choice to VpsViewModel, whose fields also drive the three dialogs drawn over the grid.
 * Tapping a server while the VPN is connected stores it with setToSwitchNode and opens a confirm
 * dialog; otherwise it switches at once and finishes. Back presses and the return icon both call
 * the base class's showLoadingMask. The loadingAfterJob override then runs showIntAd, which either
 * asks AdManager for a full-screen ad and waits for getFullFromPool and onCloseFull, or opens
 * MainActivity directly.
 */
package com.example.lightvpn.ui.vpsPage

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lightvpn.Const
import com.example.lightvpn.R
import com.example.lightvpn.ad.AdManager
import com.example.lightvpn.ad.base.AdWrapper
import com.example.lightvpn.ad.callback.FullAdCallback
import com.example.lightvpn.extend.backgroundCorner
import com.example.lightvpn.extend.clickNoRipple
import com.example.lightvpn.extend.getFlagBitmap
import com.example.lightvpn.network.bean.SsrArray
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.base.BaseActivity
import com.example.lightvpn.ui.dialogs.LoadingDialog
import com.example.lightvpn.ui.dialogs.RefreshDialog
import com.example.lightvpn.ui.dialogs.SwitchDialog
import com.example.lightvpn.ui.mainPage.MainActivity
import com.example.lightvpn.ui.mainPage.MainViewModel
import com.example.lightvpn.ui.mainPage.VpnState
import com.example.lightvpn.ui.theme.MGreen
import com.example.lightvpn.ui.theme.MRed
import com.example.lightvpn.ui.theme.MYellow
import com.example.lightvpn.ui.view.BorderImage
import com.example.lightvpn.ui.view.CoilImage
import com.example.lightvpn.ui.view.MyText

/**
 * As FullAdCallback, this activity receives the ad pool's answer in getFullFromPool and the close
 * event in onCloseFull, once showIntAd has registered it with AdManager.
 */
class VpsActivity : BaseActivity(), FullAdCallback {

    private val vpsViewModel by viewModels<VpsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // autoLink is read through the class name, so it is shared state, and this screen clears
        // it every time it is created.
        MainViewModel.autoLink = false
        setContent {
            // Enabled is always true, so system back never finishes the activity directly and
            // takes the same path as the return icon.
            BackHandler(true) { showLoadingMask() }
            Box(
                modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.statusBarsPadding(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    TopBar()
                    LazyVerticalGridList(DataSourceProvider.getSrrServerList())
                }
                // The dialogs come after the Column inside the Box, so when shown they are drawn
                // on top of the grid; each decides its own visibility from view-model state.
                SwitchDialogView()
                RefreshDialogView()
                LoadingDialogView()
            }
        }
    }

    @Composable
    private fun LoadingDialogView() {
        LoadingDialog(vpsViewModel.isRefreshing)
    }

    @Composable
    private fun RefreshDialogView() {
        // This flag is only set true by the refresh icon while the VPN is connected; confirm
        // refreshes and closes the dialog, cancel only closes it.
        if (vpsViewModel.refreshDialogViewState) {
            RefreshDialog(cancelBlock = {
                vpsViewModel.refreshDialogViewState = false
            }, confirmBlock = {
                vpsViewModel.refreshVps()
                vpsViewModel.refreshDialogViewState = false
            })
        }
    }

    @Composable
    private fun SwitchDialogView() {
        // Only the grid tap in the connected state opens this, after setToSwitchNode has stored
        // switchItem, which the dialog reads for the country code.
        if (vpsViewModel.switchNodeDialogViewState) {
            SwitchDialog(
                vpsViewModel.switchItem.serverCouAbbr,
                cancelBlock = { vpsViewModel.switchNodeDialogViewState = false }) {
                // Confirming switches and finishes immediately, bypassing the loading mask and ad
                // path used by back navigation.
                vpsViewModel.switchNode()
                vpsViewModel.switchNodeDialogViewState = false
                finish()
            }
        }
    }

    @Composable
    private fun TopBar() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp), contentAlignment = Alignment.TopStart
        ) {
            Image(painter = painterResource(id = R.mipmap.i_return),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 15.dp)
                    .size(24.dp)
                    .clickNoRipple {
                        showLoadingMask()
                    })
            MyText(
                text = "Select Server", modifier = Modifier.align(Alignment.Center)
            )
            Image(painter = painterResource(id = R.mipmap.ic_refresh),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 15.dp)
                    .size(24.dp)
                    .align(Alignment.CenterEnd)
                    .clickNoRipple {
                        // When connected, refreshing asks for confirmation first; when not
                        // connected, the list refreshes with no dialog.
                        if (MainViewModel.vpnIsConnected()) {
                            vpsViewModel.refreshDialogViewState = true
                        } else {
                            vpsViewModel.refreshVps()
                        }

                    })
        }
    }

    @Composable
    fun LazyVerticalGridList(data: SnapshotStateList<SsrArray>) {
        LazyVerticalGrid(columns = GridCells.Fixed(2),
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(0.95f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            content = {
                itemsIndexed(data) { index, item ->
                    VpsGridItem(item, index)
                }
            })
    }

    @Composable
    fun VpsGridItem(item: SsrArray, index: Int) {
        // Reading isSelect.value here subscribes this item to that state, so a selection change
        // redraws the orange border and the check icon together.
        val selectedBorder = if (item.isSelect.value) {
            Modifier.composed {
                border(1.dp, Color(0xFFDF8139), RoundedCornerShape(8.dp))
            }
        } else {
            Modifier
        }
        Box(
            modifier = Modifier
                .size(160.dp, 97.dp)
                .backgroundCorner(Color(0x1AFFFFFF), 8.dp)
                .clickNoRipple {
                    // Both branches call setToSwitchNode before anything else, so switchItem is
                    // always set before the dialog or switchNode uses it.
                    if (MainViewModel.vpnViewState.vpnState == VpnState.CONNECT_SUCCESS) {
                        vpsViewModel.setToSwitchNode(item)
                        vpsViewModel.switchNodeDialogViewState = true
                    } else {
                        vpsViewModel.setToSwitchNode(item)
                        vpsViewModel.switchNode()
                        finish()
                    }
                }.then(selectedBorder), contentAlignment = Alignment.TopStart
        ) {
            CoilImage(
                modifier = Modifier
                    .padding(top = 4.dp, end = 4.dp)
                    .size(17.dp)
                    .align(Alignment.TopEnd),
                imageModel = if (item.isSelect.value) R.mipmap.ic_checked else R.mipmap.ic_uncheck
            )
            // The first entry shows no ping icon. For the others, the same inclusive ranges as the
            // delay colour below apply: 200 gives ic_ping_three, 201 to 400 give ic_ping_two, and
            // 401 or a negative value falls to ic_ping_one.
            if (index != 0) {
                val imgResId = when (item.ping) {
                    in 0..200 -> {
                        R.mipmap.ic_ping_three
                    }
                    in 201..400 -> {
                        R.mipmap.ic_ping_two
                    }
                    else -> {
                        R.mipmap.ic_ping_one
                    }
                }
                Image(
                    painter = painterResource(id = imgResId),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 10.dp, bottom = 15.dp)
                        .align(Alignment.BottomEnd)
                )
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BorderImage(modifier = Modifier
                    .padding(start = 15.dp, top = 15.dp)
                    .size(38.dp, 24.dp),
                    flagBitmap = getFlagBitmap(item.serverCouAbbr),
                    borderWidth = 1.dp,
                    borderColor = Color.White,
                    cornerSize = 4.dp,
                    contentScale = ContentScale.FillBounds)
                Column(
                    modifier = Modifier.padding(start = 15.dp, top = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The alias is kept to one line at 85% of the column width and cut with an
                    // ellipsis, so long names don't push the delay text down.
                    Text(
                        text = item.serverAlias,
                        modifier = Modifier.fillMaxWidth(0.85f),
                        color = Color.White,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                    // Position 0 shows a fixed label instead of a delay, which matches the missing
                    // ping icon for that entry.
                    if (index == 0) {
                        Text(
                            text = "Optimal server", color = Color.White, fontSize = 12.sp
                        )
                    } else {
                        // The thresholds match the icon choice above. A ping of 250 shows yellow
                        // text and two bars, while 450 shows red text and one bar.
                        val pingColor = when (item.ping) {
                            in 0..200 -> {
                                MGreen
                            }
                            in 201..400 -> {
                                MYellow
                            }
                            else -> {
                                MRed
                            }
                        }
                        Text(
                            text = "Time delay: " + item.ping + "ms",
                            color = pingColor,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
    }

    /**
     * Reached through the base class after the loading mask started by back or the return icon,
     * this hands control to the ad decision.
     */
    override fun loadingAfterJob() {
        showIntAd()
    }

    private fun showIntAd() {
        // When the extra-ad flag from DataSourceProvider is false, no ad is requested and the user
        // returns to MainActivity right away.
        if (DataSourceProvider.getExtraAd_bottom()) {
            // The callback is registered before the pool request so that the result can be
            // delivered to getFullFromPool on this activity.
            AdManager.fullCallBack = this
            AdManager.getAdInstanceFromPool(Const.AdConst.AD_FINISH)
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun getFullFromPool(adWrapper: AdWrapper?) {
        // A null wrapper means the pool had no ad for AD_FINISH, so navigation continues without
        // one. Otherwise, navigation waits for onCloseFull.
        if (adWrapper != null) {
            adWrapper.showAdInstance(this)
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * After the ad closes, this is the last step: it opens MainActivity and finishes so this
     * screen does not stay behind it.
     */
    override fun onCloseFull() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
