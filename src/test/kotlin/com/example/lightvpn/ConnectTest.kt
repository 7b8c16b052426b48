package com.example.lightvpn

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.mainPage.MainActivity
import com.example.lightvpn.ui.mainPage.MainViewModel
import com.example.lightvpn.ui.reportPage.ReportActivity
import com.facebook.ads.AudienceNetworkActivity
import com.github.shadowsocks.Core
import com.github.shadowsocks.database.ProfileManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import stubs.backend.BackendStandIn

class ConnectTest : AppTest() {
    /** Launches the main screen and starts a connect as its tap does, granting the VPN permission it asks for. */
    private fun startMain(): MainViewModel {
        var model: MainViewModel? = null
        launch(MainActivity::class.java).onActivity {
            model = ViewModelProvider(it)[MainViewModel::class.java]
            model!!.linkStart(it)
            // Asked only until the permission is granted.
            shadowOf(it).nextStartedActivityForResult?.let { request ->
                ShadowVpnService.setPrepareResult(null)
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, null)
            }
        }
        return model!!
    }

    @Test
    fun connectReportsAndDisconnectThroughDropDialog() {
        val reports = BackendStandIn.reports.size
        awaitStartUp()
        val model = startMain()
        assertEquals("Connecting..", MainViewModel.vpnViewText)
        waitFor { MainViewModel.vpnIsConnected() }
        compose.onNodeWithText("Connected").assertExists()
        waitFor { BackendStandIn.reports.size > reports }
        assertTrue(BackendStandIn.reports.last().contains("\"joinStatus\":0"))
        // The "finish" interstitial comes first; its close leads on to the report screen.
        val ad = shadowOf(app).nextStartedActivity
        assertEquals(AudienceNetworkActivity::class.java.name, ad.component!!.className)
        launch<AudienceNetworkActivity>(ad).onActivity { it.finish() }
        assertEquals(ReportActivity::class.java.name, awaitNextStarted())

        model.dropDialogViewState = true
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Cancel").performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Disconnect").assertDoesNotExist()
        model.dropDialogViewState = true
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Disconnect").performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Not Connected").assertExists()
    }

    @Test
    fun unreachableServerFailsAfterTenSeconds() {
        awaitStartUp()
        val dead = ProfileManager.createProfile().apply { host = "127.0.0.9"; remotePort = 9 }
        Core.switchProfile(dead.id)
        val reports = BackendStandIn.reports.size
        startMain()
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        assertTrue(MainViewModel.vpnIsFail())
        waitFor { BackendStandIn.reports.size > reports }
        assertTrue(BackendStandIn.reports.last().contains("\"joinStatus\":1"))
    }

    @Test
    fun noServersShowsToastAndFetchesList() {
        awaitStartUp()
        DataSourceProvider.getSrrServerList().clear()
        startMain()
        assertEquals("not any vps node", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        waitFor { DataSourceProvider.getSrrServerList().isNotEmpty() }
    }

    @Test
    fun successCancelsTimeoutThenDropTimerAndSpeedLimitEndTheLink() {
        awaitStartUp()
        startMain()
        waitFor { MainViewModel.vpnIsConnected() }
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        assertTrue(MainViewModel.vpnIsConnected())
        shadowOf(Looper.getMainLooper()).idleFor(DataSourceProvider.getLinkLimitTime(), TimeUnit.MILLISECONDS)
        assertEquals("Not Connected", MainViewModel.vpnViewText)

        // The stand-in passes 2 KB a second, which a limit of 1 KB stops at its next report.
        startMain()
        waitFor { MainViewModel.vpnIsConnected() }
        DataSourceProvider.setMaxLink_MB(1024)
        waitFor { MainViewModel.vpnViewText == "Not Connected" }
    }
}
