package com.example.lightvpn

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.WebActivity
import com.example.lightvpn.ui.launchPage.LaunchActivity
import com.example.lightvpn.ui.mainPage.MainActivity
import com.example.lightvpn.ui.settingPage.SettingActivity
import com.example.lightvpn.ui.vpsPage.VpsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScreensTest : AppTest() {
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun pickingAServerSelectsItAloneAndClosesTheList() {
        awaitStartUp()
        val scenario = launch(VpsActivity::class.java)
        compose.onNodeWithText("Optimal server").assertExists()
        compose.onAllNodesWithText("Time delay", substring = true)[1].performClick()
        val servers = DataSourceProvider.getSrrServerList()
        assertEquals(listOf(false, false, true, false, false), servers.map { it.isSelect.value })
        assertTrue(DataSourceProvider.getChooseServerViewState().value === servers[2])
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun settingsOpenPrivacyShareAndAbout() {
        launch(SettingActivity::class.java)
        compose.onNodeWithText("Privacy Policy").performClick()
        assertEquals(WebActivity::class.java.name, nextStarted().component!!.className)
        compose.onNodeWithText("Share").performClick()
        assertEquals(Intent.ACTION_SEND, nextStarted().action)
        compose.onNodeWithText("About us").performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Current Version:1.0", substring = true).assertExists()
    }

    @Test
    fun returningFromBackgroundShowsLaunchScreenExceptOverLaunch() {
        val main = launch(MainActivity::class.java)
        shadowOf(app).clearNextStartedActivities()
        main.moveToState(Lifecycle.State.CREATED)
        main.moveToState(Lifecycle.State.RESUMED)
        assertEquals(LaunchActivity::class.java.name, nextStarted().component!!.className)

        val launch = launch(LaunchActivity::class.java)
        shadowOf(app).clearNextStartedActivities()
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
        assertTrue(nextStarted().dataString!!.endsWith("id=com.example.lightvpn"))
        compose.onNodeWithText("New version").assertDoesNotExist()

        launch(SettingActivity::class.java)
        compose.onNodeWithText("Rate").performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Next Time").performClick()
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Next Time").assertDoesNotExist()
    }
}
