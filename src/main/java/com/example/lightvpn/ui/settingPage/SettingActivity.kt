/*
 * Shows a settings list and an about view in Compose, plus a rate dialog, all within one activity.
 * Two Compose state flags on the activity drive the screen: aboutViewState picks which page the
 * content draws and which header image TopView shows, and rateDialogViewState decides whether the
 * dialog is composed. Row clicks flip those flags or start other activities. The back arrow on the
 * about view only clears the flag, while the one on the settings list starts MainActivity. Each
 * list row comes from one helper that takes an icon model, a label and a click lambda.
 */
package com.example.lightvpn.ui.settingPage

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.sharp.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.lightvpn.Const
import com.example.lightvpn.R
import com.example.lightvpn.extend.backgroundCorner
import com.example.lightvpn.extend.clickNoRipple
import com.example.lightvpn.extend.getString
import com.example.lightvpn.extend.toShareApplication
import com.example.lightvpn.ui.WebActivity
import com.example.lightvpn.ui.base.BaseActivity
import com.example.lightvpn.ui.dialogs.RateDialog
import com.example.lightvpn.ui.mainPage.MainActivity
import com.example.lightvpn.ui.view.CoilImage
import com.example.lightvpn.ui.view.MyText

class SettingActivity : BaseActivity() {

    /**
     * Backed by mutableStateOf, so writing it recomposes whatever reads it. The Rate row sets it
     * to true, and the dialog's callback sets it back to false.
     */
    private var rateDialogViewState by mutableStateOf(false)

    /**
     * When true, AboutPage replaces SettingPage and TopView swaps its image. The About us row sets
     * it and the about view's back arrow clears it. A new activity instance starts with false.
     */
    private var aboutViewState by mutableStateOf(false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            Spacer(modifier = Modifier.statusBarsPadding())

            // Reading the flag here ties this content to it, so toggling it swaps pages in place
            // without restarting the activity.
            if (aboutViewState) AboutPage() else SettingPage()

            // Called whichever page is shown. It emits nothing unless rateDialogViewState is true.
            RateDialogView()
        }

    }

    @Composable
    private fun AboutPage() {
        // Children are placed with top alignments and fixed top paddings, so the title and app
        // name sit at fixed offsets from the top edge.
        Box(
            Modifier
                .fillMaxSize()
                .height(44.dp)
        ) {

            Image(
                painter = painterResource(id = R.mipmap.i_return),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 15.dp)
                    .size(24.dp)
                    .clickNoRipple {
                        // Only clears the flag. The activity stays, and recomposition draws
                        // SettingPage again.
                        aboutViewState = false
                    }
            )



            MyText(
                text = "About Us",
                modifier = Modifier
                    .padding(top = 15.dp)
                    .align(Alignment.TopCenter),
                fontSize = 16.sp
            )

            // The 300dp top padding puts the name and version block at a fixed distance down,
            // whatever the screen height.
            Column(
                modifier = Modifier
                    .padding(top = 300.dp)
                    .fillMaxWidth()
                    .align(Alignment.TopCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                MyText(
                    text = R.string.app_name.getString(),
                    fontSize = 26.sp
                )

                // The version name is appended directly after the colon, with no space between
                // them.
                Text(
                    text = "Current Version:" + Const.NetworkParam.versionName,
                    modifier = Modifier.padding(top = 10.dp),
                    color = Color.White,
                    fontSize = 16.sp,

                    )

            }

        }

    }

    @Composable
    private fun SettingPage() {

        // Header bar 44dp tall, with the back arrow and the title aligned to its vertical center.
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
        ) {

            Image(
                painter = painterResource(id = R.mipmap.i_return),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 15.dp)
                    .size(24.dp)
                    .clickNoRipple {
                        // Starts MainActivity with a plain intent and does not finish this
                        // activity.
                        startActivity(Intent(this@SettingActivity, MainActivity::class.java))
                    }
            )

            MyText(
                text = "Settings",
                modifier = Modifier.align(Alignment.Center),
                fontSize = 16.sp
            )
        }




        // Fills the area below the header, so the card can align to its top and the footer to its
        // bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // The card spans 90% of the width, behind a rounded, mostly transparent white
            // background (alpha 0x1A) that holds the four rows.
            Column(
                modifier = Modifier
                    .padding(top = 40.dp)
                    .fillMaxWidth(0.9f)
                    .backgroundCorner(Color(0x1AFFFFFF), 8.dp)
                    .align(Alignment.TopCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {


                //rate
                ItemView(
                    R.mipmap.ic_rate,
                    "Rate"
                ) {
                    // Only opens the dialog. Closing it is left to the callback wired in
                    // RateDialogView.
                    rateDialogViewState = true
                }


                //share
                ItemView(
                    R.mipmap.ic_share,
                    "Share"
                ) {
                    // The share helper receives this activity as its context.
                    toShareApplication(this@SettingActivity)
                }

                //privacy policy
                ItemView(
                    R.mipmap.ic_privacy,
                    "Privacy Policy"
                ) {
                    // WebActivity is started with no extras, so which page it shows is decided
                    // there.
                    startActivity(Intent(this@SettingActivity, WebActivity::class.java))
                }

                //about Us
                ItemView(
                    R.mipmap.ic_about,
                    "About us"
                ) {
                    // Switches to AboutPage in place, without starting a new activity.
                    aboutViewState = true
                }


            }


            // Footer sits 30dp above the bottom edge, with the app name centered over the image in
            // the same box.
            Box(
                modifier = Modifier
                    .padding(bottom = 30.dp)
                    .align(Alignment.BottomCenter)
            ) {
                Image(
                    painter = painterResource(id = R.mipmap.pic_setting_bottom),
                    contentDescription = null
                )

                MyText(
                    text = R.string.app_name.getString(),
                    modifier = Modifier.align(Alignment.Center),
                    fontSize = 26.sp
                )
            }

        }


    }

    @Composable
    private fun RateDialogView() {
        // The dialog is composed only while the flag is true. When the flag is false nothing is
        // emitted, so the dialog leaves the composition.
        if (rateDialogViewState)
            RateDialog {
                // This reset is what closes the dialog. Without it the flag would stay true and
                // the dialog would keep being composed.
                rateDialogViewState = false
            }
    }

    /**
     * icon is typed Any and passed straight to CoilImage as its image model. The callers here pass
     * mipmap resource ids.
     */
    @Composable
    private fun ItemView(
        icon: Any, text: String, block: () -> Unit
    ) {

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .clickNoRipple {
                        block()
                    },

                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start

            ) {

                CoilImage(
                    modifier = Modifier
                        .padding(start = 15.dp, end = 20.dp)
                        .size(34.dp),
                    imageModel = icon
                )

                MyText(text = text, color = Color.White)

                // The weighted spacer takes all the leftover width, pushing the arrow icon to the
                // right edge.
                Spacer(modifier = Modifier.weight(1f))

                Icon(
                    imageVector = Icons.Sharp.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 10.dp),
                    tint = Color.White
                )

            }



            // A 1dp divider drawn at the bottom of every row, including the last one, over the row
            // inside the same Box.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0x20000000))
                    .align(Alignment.BottomCenter)

            )

        }
    }

    /**
     * Picks the header image from aboutViewState, so it recomposes on the same flag as the page
     * body and stays in step with it.
     */
    @Composable
    override fun TopView() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(
                painter = painterResource(
                    id = if (aboutViewState) R.mipmap.pic_logo else R.mipmap.pic_setting
                ),
                contentDescription = null,
            )
        }
    }
}
