/*
 * UI tests of the screens around connecting. They cover picking a server on VpsActivity, the
 * settings links, the delay colour buckets, the attention dialog for a CN location, the launch
 * screen on return from background, and the update and rate dialogs. Each test drives Compose
 * semantics nodes and reads the screens the app starts from Robolectric's record of started
 * intents. Tests that need servers or the config wait for start-up first.
 */
package com.example.lightvpn

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.Lifecycle
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.WebActivity
import com.example.lightvpn.ui.launchPage.LaunchActivity
import com.example.lightvpn.ui.mainPage.MainActivity
import com.example.lightvpn.ui.settingPage.SettingActivity
import com.example.lightvpn.ui.theme.MGreen
import com.example.lightvpn.ui.theme.MRed
import com.example.lightvpn.ui.theme.MYellow
import com.example.lightvpn.ui.vpsPage.VpsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

class ScreensTest : AppTest() {
    /**
     * Takes the oldest recorded started intent and removes it, returning null when none is left.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun pickingAServerSelectsItAloneAndClosesTheList() {
        awaitStartUp()
        val scenario = launch(VpsActivity::class.java)
        compose.onNodeWithText("Optimal server").assertExists()
        // The second Time delay text belongs to servers[2], as the selection check below shows.
        compose.onAllNodesWithText("Time delay", substring = true)[1].performClick()
        val servers = DataSourceProvider.getSrrServerList()
        // Only the picked server is marked selected, and the chosen-server state holds that same
        // object.
        assertEquals(listOf(false, false, true, false, false), servers.map { it.isSelect.value })
        assertTrue(DataSourceProvider.getChooseServerViewState().value === servers[2])
        // Picking a server finishes VpsActivity, which returns the user to the screen below.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun settingsOpenPrivacyShareAndAbout() {
        launch(SettingActivity::class.java)
        compose.onNodeWithText("Privacy Policy").performClick()
        // The policy intent is kept so that WebActivity can be launched from it at the end.
        val policy = nextStarted()
        assertEquals(WebActivity::class.java.name, policy.component!!.className)
        compose.onNodeWithText("Share").performClick()
        assertEquals(Intent.ACTION_SEND, nextStarted().action)
        compose.onNodeWithText("About us").performClick()
        compose.mainClock.advanceTimeByFrame()
        // About opens a dialog that shows the version; the substring match allows text around it.
        compose.onNodeWithText("Current Version:1.0", substring = true).assertExists()

        // The policy page's back arrow lies over its page, which takes taps too.
        val web = launch<WebActivity>(policy)
        // The back arrow is the clickable node whose parent is also clickable, which tells it
        // apart from the page itself.
        compose.onNode(hasClickAction() and hasParent(hasClickAction())).performClick()
        web.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun delayTextTakesTheColourOfItsPingBucket() {
        awaitStartUp()
        val servers = DataSourceProvider.getSrrServerList()
        // The pings sit on both sides of 200 and 400: 200 is green, 201 and 400 are yellow, and
        // 401 is red.
        val buckets = listOf(200 to MGreen, 201 to MYellow, 400 to MYellow, 401 to MRed)
        // servers[0] is left alone, so the four pings go to servers 1 to 4.
        buckets.forEachIndexed { i, (ping, _) -> servers[i + 1].ping = ping }
        launch(VpsActivity::class.java)
        buckets.forEach { (ping, colour) ->
            val layouts = mutableListOf<TextLayoutResult>()
            compose.onNodeWithText("Time delay: ${ping}ms", useUnmergedTree = true).fetchSemanticsNode()
                .config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
            assertEquals("$ping ms", colour, layouts.single().layoutInput.style.color)
        }
    }

    @Test
    fun cnLocationShowsAttentionWhoseOkClosesTheApp() {
        awaitStartUp()
        // location is the shared answer to the ip lookup; finally sets it back to US so that later
        // tests see US even if the wait times out.
        BackendStandIn.location.addProperty("countryCode", "CN")
        try {
            // The ip lookup runs at start-up.
            DataSourceProvider.init(app)
            waitFor { DataSourceProvider.locationLiveData.value?.countryCode == "CN" }
        } finally {
            BackendStandIn.location.addProperty("countryCode", "US")
        }
        val main = launch(MainActivity::class.java)
        compose.onNodeWithText("Attention").assertExists()
        compose.onNodeWithText("Ok").performClick()
        // Tapping Ok finishes the main screen.
        main.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun returningFromBackgroundShowsLaunchScreenExceptOverLaunch() {
        val main = launch(MainActivity::class.java)
        shadowOf(app).clearNextStartedActivities()
        // Moving main to CREATED stops it, as leaving the app does; resuming it brings the app
        // back to the foreground, and LaunchActivity starts.
        main.moveToState(Lifecycle.State.CREATED)
        main.moveToState(Lifecycle.State.RESUMED)
        assertEquals(LaunchActivity::class.java.name, nextStarted().component!!.className)

        val launch = launch(LaunchActivity::class.java)
        shadowOf(app).clearNextStartedActivities()
        // This time main stops and LaunchActivity is the screen that comes back, so nothing new
        // starts.
        main.moveToState(Lifecycle.State.CREATED)
        launch.moveToState(Lifecycle.State.CREATED)
        launch.moveToState(Lifecycle.State.RESUMED)
        assertNull(nextStarted())
    }

    @Test
    fun olderVersionShowsUpdateDialogWhoseUpgradeOpensStoreAndRateNextTimeCloses() {
        awaitStartUp()
        val config = DataSourceProvider.configBean
        DataSourceProvider.configBean = config.copy(respData = config.respData.copy(
            updateWindow = config.respData.updateWindow!!.copy(minVersion = 2)))
        DataSourceProvider.dealConfig()
        launch(MainActivity::class.java)
        shadowOf(app).clearNextStartedActivities()
        compose.onNodeWithText("New version").assertExists()
        compose.onNodeWithText("Upgrade").performClick()
        compose.mainClock.advanceTimeByFrame()
        // Upgrade starts a store page whose data ends with the package id, and it closes the
        // dialog.
        assertTrue(nextStarted().dataString!!.endsWith("id=com.example.lightvpn"))
        compose.onNodeWithText("New version").assertDoesNotExist()

        launch(SettingActivity::class.java)
        // Rate opens a dialog, and its Next Time button closes that dialog.
        compose.onNodeWithText("Rate").performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Next Time").performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Next Time").assertDoesNotExist()
    }
}
