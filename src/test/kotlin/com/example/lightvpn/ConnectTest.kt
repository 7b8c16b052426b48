/*
 * Robolectric tests of connecting through MainViewModel. They cover success with the finish
 * interstitial, the report screen and the drop dialog, as well as a ten-second failure on an
 * unreachable host and the first-start guide finger. They also cover switching and refreshing
 * servers while connected, an empty server list, and ending the link by the link timer and by the
 * traffic limit. Each test waits for start-up, and then startMain launches MainActivity and calls
 * linkStart as a tap does. Results are read from MainViewModel's state helpers, from screen text,
 * and from the JSON bodies that BackendStandIn records in reports.
 */
package com.example.lightvpn

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.mainPage.MainActivity
import com.example.lightvpn.ui.mainPage.MainViewModel
import com.example.lightvpn.ui.reportPage.ReportActivity
import com.example.lightvpn.ui.vpsPage.VpsActivity
import com.facebook.ads.AudienceNetworkActivity
import com.github.shadowsocks.Core
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
            // linkStart gets the activity, through which it asks for the VPN permission when one
            // is needed.
            model!!.linkStart(it)
            // Asked only until the permission is granted.
            shadowOf(it).nextStartedActivityForResult?.let { request ->
                ShadowVpnService.setPrepareResult(null)
                // The prepare result is set to null so that later connects ask nothing; the
                // RESULT_OK reply then grants this request.
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, null)
                // Clearing the permission request makes the next started activity the ad or screen
                // that follows the connect.
                shadowOf(app).clearNextStartedActivities()
            }
        }
        return model!!
    }

    @Test
    fun connectReportsAndDisconnectThroughDropDialog() {
        // reports only grows, so each test counts it first and then waits for it to pass that
        // count.
        val reports = BackendStandIn.reports.size
        awaitStartUp()
        val model = startMain()
        // The text is already Connecting.. when linkStart returns, before any looper work runs.
        assertEquals("Connecting..", MainViewModel.vpnViewText)
        waitFor { MainViewModel.vpnIsConnected() }
        compose.onNodeWithText("Connected").assertExists()
        waitFor { BackendStandIn.reports.size > reports }
        // A successful connect reports joinStatus 0; the unreachable-server test below expects 1.
        assertTrue(BackendStandIn.reports.last().contains("\"joinStatus\":0"))
        // The "finish" interstitial comes first; its close leads on to the report screen.
        val ad = shadowOf(app).nextStartedActivity
        assertEquals(AudienceNetworkActivity::class.java.name, ad.component!!.className)
        launch<AudienceNetworkActivity>(ad).onActivity { it.finish() }
        assertEquals(ReportActivity::class.java.name, awaitNextStarted())

        // Setting dropDialogViewState opens the dialog directly; Cancel has to close it with the
        // link still up, and a second opening's Disconnect then ends the link.
        model.dropDialogViewState = true
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Cancel").performClick()
        compose.mainClock.advanceTimeByFrame()
        // The Disconnect button going away shows that the dialog closed.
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
        // No server answers at this host and port, so the connect can never succeed.
        val dead = ProfileManager.createProfile().apply { host = "127.0.0.9"; remotePort = 9 }
        Core.switchProfile(dead.id)
        val reports = BackendStandIn.reports.size
        startMain()
        // Ten seconds of main looper time run out the connect timeout, which marks the link as
        // failed.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        assertTrue(MainViewModel.vpnIsFail())
        waitFor { BackendStandIn.reports.size > reports }
        // A failed connect reports joinStatus 1.
        assertTrue(BackendStandIn.reports.last().contains("\"joinStatus\":1"))
    }

    @Test
    fun guideFingerShowsOnFirstStartAndItsTapConnects() {
        awaitStartUp()
        // With no permission to ask for, the finger's tap connects at once.
        ShadowVpnService.setPrepareResult(null)
        val reports = BackendStandIn.reports.size
        launch(MainActivity::class.java)
        // Settings, the animation, the server row and the finger.
        val taps = compose.onAllNodes(hasClickAction())
        // On first start exactly four nodes take taps, and the finger comes last.
        taps.assertCountEquals(4)
        val finger = taps.onLast().fetchSemanticsNode().id
        taps.onLast().performClick()
        compose.mainClock.advanceTimeByFrame()
        // The finger's node id is missing after the tap, which shows that the finger hides once
        // used.
        assertTrue(taps.fetchSemanticsNodes().none { it.id == finger })
        waitFor { MainViewModel.vpnIsConnected() }
        // The connect's report leaves a second later.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        waitFor { BackendStandIn.reports.size > reports }
    }

    @Test
    fun whileConnectedSwitchAndRefreshAskFirst() {
        awaitStartUp()
        startMain()
        waitFor { MainViewModel.vpnIsConnected() }
        val servers = DataSourceProvider.getSrrServerList()
        launch(VpsActivity::class.java)
        // As in ScreensTest, the second Time delay text belongs to servers[2]; while connected,
        // tapping it opens a Switch dialog rather than picking the server.
        compose.onAllNodesWithText("Time delay", substring = true)[1].performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Cancel").performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Switch").assertDoesNotExist()
        assertTrue(MainViewModel.vpnIsConnected())
        // After Cancel the link stays up and the chosen profile is still servers[0]'s.
        assertEquals(servers[0].profile.id, DataStore.profileId)

        // Each control takes one tap in 300 ms.
        compose.mainClock.advanceTimeBy(300)
        compose.onAllNodesWithText("Time delay", substring = true)[1].performClick()
        compose.mainClock.advanceTimeByFrame()
        val reports = BackendStandIn.reports.size
        compose.onNodeWithText("Switch").performClick()
        // Switch sets the profile to servers[2] at once, before the new connect completes.
        assertEquals(servers[2].profile.id, DataStore.profileId)
        // Main connects again, and reports that connect a second later.
        waitFor { MainViewModel.vpnIsConnected() }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // The new connect's report carries servers[2]'s webIp as vpIp; drop(reports) skips the
        // reports sent earlier.
        waitFor { BackendStandIn.reports.drop(reports).any { it.contains("\"vpIp\":\"${servers[2].webIp}\"") } }

        launch(VpsActivity::class.java)
        // The refresh control is the second clickable node that sits beside the Select Server
        // text.
        val refresh = compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Select Server")))[1]
        refresh.performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Cancel").performClick()
        compose.mainClock.advanceTimeByFrame()
        assertTrue(MainViewModel.vpnIsConnected())
        compose.mainClock.advanceTimeBy(300)
        refresh.performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Refresh").performClick()
        compose.mainClock.advanceTimeByFrame()
        // Confirming Refresh drops the link and shows an indeterminate progress bar while the list
        // reloads.
        assertFalse(MainViewModel.vpnIsConnected())
        val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        compose.onNode(loading).assertExists()
        // Half a second of looper time lets the reload go on; the wait ends once no progress bar
        // is left.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        waitFor { compose.onAllNodes(loading).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun noServersShowsToastAndFetchesList() {
        awaitStartUp()
        // With an empty list, linkStart shows a toast and fetches the servers instead of
        // connecting.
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
        // The link is still connected ten seconds later, because success cancelled the connect
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        assertTrue(MainViewModel.vpnIsConnected())
        // Running the main looper for getLinkLimitTime milliseconds fires the drop timer, which
        // ends the link.
        shadowOf(Looper.getMainLooper()).idleFor(DataSourceProvider.getLinkLimitTime(), TimeUnit.MILLISECONDS)
        assertEquals("Not Connected", MainViewModel.vpnViewText)

        // The stand-in passes 2 KB a second, which a limit of 1 KB stops at its next report.
        startMain()
        waitFor { MainViewModel.vpnIsConnected() }
        // The old limit is saved and put back afterwards, because DataSourceProvider's values
        // outlive each test in this JVM.
        val limit = DataSourceProvider.getMaxLink_MB()
        DataSourceProvider.setMaxLink_MB(1024)
        waitFor { MainViewModel.vpnViewText == "Not Connected" }
        DataSourceProvider.setMaxLink_MB(limit)
    }
}
