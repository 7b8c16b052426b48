/*
 * Hosts the main VPN screen: a Compose layout that shows the connection state, the chosen server,
 * traffic and ping readouts, and a native ad slot. Taps on the animation or the guide finger call
 * MainViewModel.linkStart. MainViewModel's connectResult LiveData moves the screen on: after
 * success or failure a loading mask is shown, and loadingAfterJob then asks AdManager for the
 * finish interstitial. Ads come back through the SmallAdCallback and FullAdCallback overrides. A
 * home native ad is stored in adObj and cleared in onStop. A finish ad is shown if there is one,
 * and ReportActivity opens either straight away or after that ad closes.
 */
package com.example.lightvpn.ui.mainPage

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.viewModels
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.example.lightvpn.App
import com.example.lightvpn.Const
import com.example.lightvpn.R
import com.example.lightvpn.ad.AdManager
import com.example.lightvpn.ad.base.AdWrapper
import com.example.lightvpn.ad.callback.FullAdCallback
import com.example.lightvpn.ad.callback.SmallAdCallback
import com.example.lightvpn.extend.clickNoRipple
import com.example.lightvpn.extend.getFlagBitmap
import com.example.lightvpn.extend.getString
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.base.BaseActivity
import com.example.lightvpn.ui.dialogs.AttentionDialog
import com.example.lightvpn.ui.dialogs.DropDialog
import com.example.lightvpn.ui.dialogs.UpdateDialog
import com.example.lightvpn.ui.reportPage.ReportActivity
import com.example.lightvpn.ui.settingPage.SettingActivity
import com.example.lightvpn.ui.view.BorderImage
import com.example.lightvpn.ui.view.CoilImage
import com.example.lightvpn.ui.view.MyText
import com.example.lightvpn.ui.view.NativeAdsView
import com.example.lightvpn.ui.vpsPage.VpsActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : BaseActivity(),SmallAdCallback,FullAdCallback {

    private val mainViewModel by viewModels<MainViewModel>()
    /**
     * Starts true when DataSourceProvider reports an upgrade is needed; the confirm and cancel
     * callbacks of UpdateDialog both just set it false, hiding the dialog for the rest of this
     * activity instance.
     */
    internal var upgradeDialogView by mutableStateOf(DataSourceProvider.getNeedUpgrade())
    /**
     * Read from shared preferences with a default of true, so the guide finger can show on a fresh
     * install; GuiderFinger writes false back to the same key.
     */
    private var guiderViewState by mutableStateOf(DataSourceProvider.sp.getBoolean(Const.ConfigParam.guider, true))
    /**
     * Holds the home native ad delivered by getSmallFromPool; MainPage renders NativeAdsView only
     * while this is non-null, and onStop resets it so a fresh ad is requested on the next onStart.
     */
    var adObj = mutableStateOf<AdWrapper?>(null)

    companion object{
        // Request code matched in onActivityResult; only an OK result with this code triggers
        // another linkStart.
        const val CODE_VPN_PERMISSION = 210
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // back presses are consumed here
            BackHandler(enabled = true) { }
            MainPage()
            BreakDialogView()
            // The force dialog is composed only when DataSourceProvider supplies dialog data and
            // upgradeDialogView is still true; both conditions must hold.
            DataSourceProvider.getForceDialog()?.let {
                if(upgradeDialogView){
                    UpdateDialog(it.title_upd,it.upgradeContent,it.appForce,{ upgradeDialogView = false },{ upgradeDialogView = false }) }
            }
            // The attention dialog appears when the located country code is "cn" in any case, or
            // when the language type is "zh"; a null location or code compares as not equal, so
            // only the language check can then show it.
            if(DataSourceProvider.locationLiveData.value?.countryCode.equals("cn",true) || Const.NetworkParam.langType == "zh" ){
                AttentionDialog()
            }

        }

        // Only the two terminal states trigger the loading mask; CONNECTING and other states pass
        // through without action.
        mainViewModel.connectResult.observe(this){ vpnState ->
             if(vpnState == VpnState.CONNECT_SUCCESS || vpnState == VpnState.CONNECT_FAIL){
                   showLoadingMask()
             }
        }

        // autoLink is cleared before the coroutine launches, so each time the flag is set only one
        // server emission starts a connection and later emissions just update the screen.
        DataSourceProvider.getChooseServer().observe(this){
            if(MainViewModel.autoLink){
                MainViewModel.autoLink = false
                lifecycleScope.launch {
                     mainViewModel.linkStart(this@MainActivity)
                }
            }
        }

    }

    @Composable
    private fun MainPage(){
        // The background image is offset 210dp down and sits under the column; the guide finger is
        // drawn last in the Box so it lies on top of the connect animation.
        Box(Modifier.fillMaxSize().statusBarsPadding()) {
            Image(painter = painterResource(id = R.mipmap.bg_an),contentDescription = null, modifier =  Modifier
                .padding(top = 210.dp)
                .align(Alignment.TopCenter)
            )
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                TopBar()
                LottieAnimView()
                ConnectText()
                SelectVpsView()

                adObj.value?.let {
                    NativeAdsView(adWrapper = it, modifier = Modifier.padding(top = 20.dp) )
                }

            }
            GuiderFinger(Modifier
                .padding(start = 90.dp, top = 310.dp)
                .align(Alignment.TopCenter))
        }

    }

    @Composable
    private fun GuiderFinger(modifier: Modifier){
        // While shown, the scale animates between 1.0 and 1.2, taking 700ms each way in reverse
        // repeat; a tap or the 4000ms LaunchedEffect hides it by clearing guiderViewState.
        if(guiderViewState && DataSourceProvider.getGuideConstraint()){
            val infiniteTransition = rememberInfiniteTransition(label = "")
            val scale by infiniteTransition.animateFloat(initialValue = 0f, targetValue = 0.2f, animationSpec = infiniteRepeatable(tween(700, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse), label = "")
            CoilImage(
                modifier
                    .scale(scale + 1f)
                    .size(width = 109.dp, height = 112.dp)
                    .clickNoRipple {
                        mainViewModel.linkStart(this@MainActivity)
                        guiderViewState = false
                    }, R.mipmap.pic_yind)
            LaunchedEffect(Unit){
                delay(4000L)
                guiderViewState = false
            }
        }
        // This write runs on every composition of GuiderFinger, whether or not the finger is
        // visible, so the preference is false after the first launch and the guide does not return
        // on later launches.
        DataSourceProvider.sp.edit {
            putBoolean(Const.ConfigParam.guider, false)
        }
    }

    @Composable
    private fun ConnectText(){
        // The text comes from a static field on MainViewModel rather than the instance, so any
        // MainViewModel instance that updates it changes this label.
        MyText(text = MainViewModel.vpnViewText, modifier = Modifier.padding(top = 20.dp), color = Color.White)
    }

    @Composable
    private fun SelectVpsView(){
        Row(Modifier
            .padding(top = 23.dp)
            .height(54.dp)
            .fillMaxWidth(0.65f)
            .background(Color(0x10FFFFFF), RoundedCornerShape(8.dp))
            .clickNoRipple {
                // Changing server is blocked while a connection is in progress; the toast is shown
                // and the click returns without opening VpsActivity.
                if(MainViewModel.vpnIsConnecting()){
                    Toast.makeText(this@MainActivity,"please wait connect",Toast.LENGTH_SHORT).show()
                    return@clickNoRipple
                }
                startActivity(Intent(this@MainActivity, VpsActivity::class.java))
            }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start){
            BorderImage(modifier = Modifier
                .padding(start = 10.dp)
                .size(width = 38.dp, height = 24.dp), flagBitmap = getFlagBitmap(DataSourceProvider.getChooseServerViewState().value?.serverCouAbbr ?: ""),
                borderWidth = 1.dp, borderColor = Color.White, cornerSize = 4.dp, contentScale = ContentScale.FillBounds)
            // When no server is chosen the label reads "Optimal server"; long aliases are cut to
            // one line with an ellipsis inside 70% of the row width.
            Text(text = DataSourceProvider.getChooseServerViewState().value?.serverAlias ?: "Optimal server", Modifier.padding(start = 10.dp).fillMaxWidth(0.7f), color = Color.White, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
            Spacer(modifier = Modifier.weight(1f))
            Image(painter = painterResource(id = R.mipmap.ic_next), contentDescription = null, modifier = Modifier
                .padding(end = 10.dp)
                .size(20.dp))
        }
    }

    @Composable
    private fun TopBar(){
        val fontFamily = FontFamily(Font(R.font.font))
        Box(Modifier
            .fillMaxWidth()
            .height(44.dp)
            ){
            Text(text = R.string.app_name.getString(), color = Color.White,modifier = Modifier
                .padding(start = 15.dp)
                .align(Alignment.CenterStart), fontSize = 16.sp, fontFamily = fontFamily)
            Image(painter = painterResource(id = R.mipmap.ic_setting), contentDescription = null, modifier = Modifier
                .padding(end = 15.dp)
                .size(38.dp)
                .align(Alignment.CenterEnd)
                .clickNoRipple {
                    // Uses the same connecting guard as the server row, so settings cannot be
                    // opened until the attempt ends.
                    if(MainViewModel.vpnIsConnecting()){
                        Toast.makeText(this@MainActivity,"please wait connect",Toast.LENGTH_SHORT).show()
                        return@clickNoRipple
                    }
                    startActivity(Intent(this@MainActivity,  SettingActivity::class.java))
                })
        }
    }


    @Composable
    private fun LottieAnimView(){
        Column(Modifier.fillMaxWidth()) {
            Box(Modifier.fillMaxWidth()){
                // The state picks the centre visual. CONNECTING loops connecting.json, and a tap
                // only shows a wait toast. CONNECT_SUCCESS shows a static image whose tap opens
                // the drop dialog. Every other state loops notconnect.json, and a tap starts
                // linking and hides the guide.
                when(MainViewModel.vpnViewState.vpnState){
                    VpnState.CONNECTING -> {
                        val composition by rememberLottieComposition(LottieCompositionSpec.Asset("anim/connecting.json"))
                        LottieAnimation(
                            composition = composition,
                            modifier = Modifier
                                .padding(top = 10.dp, bottom = 20.dp)
                                .size(width = 257.dp, height = 341.dp)
                                .align(Alignment.Center)
                                .clickNoRipple {
                                    if(MainViewModel.vpnIsConnecting()){
                                        Toast.makeText(this@MainActivity,"please wait connect",Toast.LENGTH_SHORT).show()
                                    }
                                },
                            iterations = LottieConstants.IterateForever,
                            contentScale = ContentScale.None
                        )
                    }
                    VpnState.CONNECT_SUCCESS -> {
                        Image(painter = painterResource(id = R.mipmap.pic_yilianj), modifier = Modifier
                            .padding(bottom = 30.dp)
                            .size(width = 257.dp, height = 341.dp)
                            .align(Alignment.Center)
                            .clickNoRipple {
                                mainViewModel.dropDialogViewState = true
                            }, contentScale = ContentScale.None, contentDescription = null)
                    }
                    else -> {
                        val composition by rememberLottieComposition(LottieCompositionSpec.Asset("anim/notconnect.json"))
                        LottieAnimation(
                            composition = composition,
                            modifier = Modifier
                                .padding(top = 10.dp, bottom = 20.dp)
                                .size(width = 257.dp, height = 341.dp)
                                .align(Alignment.Center)
                                .clickNoRipple {
                                    mainViewModel.linkStart(this@MainActivity)
                                    guiderViewState = false
                                },
                            iterations = LottieConstants.IterateForever,
                            contentScale = ContentScale.None
                        )
                    }
                }
                // Both side panels are drawn in the same Box after the centre visual, so they
                // overlay its left and right edges.
                speedLayerView(Modifier.align(Alignment.CenterStart))
                pingLayerView(Modifier.align(Alignment.CenterEnd))
            }
        }
    }

    @Composable
    private fun speedLayerView(modifier: Modifier){
        Box(modifier){
            Image(
                painter = painterResource(id = R.mipmap.ic_load),
                contentDescription = null,
                modifier = Modifier
                    .width(52.dp)
                    .height(192.dp)
            )
            // The column matches the 52x192dp background image exactly, so SpaceAround spreads the
            // upload and download texts over that image.
            Column(   modifier = Modifier
                .width(52.dp)
                .height(192.dp), verticalArrangement = Arrangement.SpaceAround, horizontalAlignment =  Alignment.CenterHorizontally){
                Text(text = mainViewModel.uploadViewState, color = Color.White, fontSize = 12.sp, modifier = Modifier.padding(top = 25.dp))
                Text(text = mainViewModel.downloadViewState, color = Color.White, fontSize = 12.sp, modifier = Modifier.padding(top = 15.dp))
            }
        }
    }

    @Composable
    private fun pingLayerView(modifier: Modifier){
        Box(modifier){
            // The elvis binds tighter than in, so a null ping becomes -1 and falls to
            // pic_ping_three. The ranges overlap at 200: ping 200 matches the first branch, ping
            // 250 gives pic_ping_two, and ping 450 gives pic_ping_three.
            Image( painter = painterResource(id = if( DataSourceProvider.getChooseServerViewState().value?.ping ?: -1 in 0..200) {
                R.mipmap.pic_ping_one
            }else if(DataSourceProvider.getChooseServerViewState().value?.ping ?: -1 in 200..400){
                R.mipmap.pic_ping_two
            }else{
                R.mipmap.pic_ping_three
            }), contentDescription = null )
            // The displayed number uses a fallback of 1000 instead of -1, so a server without ping
            // data shows "1000ms" next to the third-level icon.
            Text(text = "${DataSourceProvider.getChooseServerViewState().value?.ping ?: 1000}ms", color = Color.White, fontSize = 12.sp, modifier = Modifier
                .padding(bottom = 25.dp)
                .align(Alignment.BottomCenter))
        }
    }

    @Composable
    override fun TopView() {
        Box(Modifier.fillMaxWidth()){
            Image(painter = painterResource(id = R.mipmap.deng_wlj),contentDescription = null, modifier = Modifier
                .align(Alignment.TopCenter)
                .zIndex(9f))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == CODE_VPN_PERMISSION && resultCode == RESULT_OK){
            mainViewModel.linkStart(this)
        }
    }


    @Composable
    private fun BreakDialogView(){
        // Confirming the drop dialog disconnects, hides the dialog, then shows the loading mask;
        // dismissing only hides it.
        if(mainViewModel.dropDialogViewState){
             DropDialog( { mainViewModel.dropDialogViewState = false }, {
                 mainViewModel.linkDrop()
                 mainViewModel.dropDialogViewState = false
                 showLoadingMask()
             })
        }
    }

    /**
     * setDownOrUpFlow runs on every start. The home ad callback is registered before the pool is
     * asked, so getSmallFromPool has a receiver, and both steps are skipped when App reports the
     * app is in the background.
     */
    override fun onStart() {
        super.onStart()
        mainViewModel.setDownOrUpFlow()
        if(!App.isBackground){
            AdManager.setSmallCallBack(this, Const.AdConst.AD_HOME)
            AdManager.getAdInstanceFromPool(Const.AdConst.AD_HOME)
        }
    }

    override fun onStop() {
        super.onStop()
        adObj.value = null
    }

    /**
     * Assigning to the state object recomposes MainPage, which then shows the ad below the server
     * row.
     */
    override fun getSmallFromPool(adWrapper: AdWrapper) { adObj.value = adWrapper }

    override fun loadingAfterJob() { showIntAd() }

    private fun showIntAd(){
        // Registers this activity as the full-ad receiver before asking for the AD_FINISH ad, so
        // getFullFromPool can reach this instance.
        AdManager.setFullCallBack(this)
        AdManager.getAdInstanceFromPool(Const.AdConst.AD_FINISH)
    }

    override fun getFullFromPool(adWrapper: AdWrapper?) {
        // With an ad, the report page waits for onCloseFull; with none, it opens at once, so
        // ReportActivity opens on both paths.
        if(adWrapper != null){
            adWrapper.showAdInstance(this)
        }else{
            startActivity(Intent(this,ReportActivity::class.java))
        }
    }

    override fun onCloseFull() {
        startActivity(Intent(this,ReportActivity::class.java))
    }
}
