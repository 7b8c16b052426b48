/*
 * Tests the launch flow. A first launch shows the privacy page: its Privacy Policy link opens
 * WebActivity, and its Accept starts the progress page, which leads to MainActivity within eight
 * seconds. A later launch goes straight to the progress page at 0%.
 */
package com.example.lightvpn

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.WebActivity
import com.example.lightvpn.ui.launchPage.LaunchActivity
import com.example.lightvpn.ui.mainPage.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {
    @Test
    fun firstLaunchShowsPrivacyPageThenProgressThenMainAndLaterLaunchesSkipIt() {
        launch(LaunchActivity::class.java)
        compose.onNodeWithText("Accept").assertExists()
        compose.onNodeWithText("Privacy Policy", substring = true).performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        compose.onNodeWithText("Accept").performClick()
        compose.mainClock.advanceTimeByFrame()
        // Accepting stores privacyAgree as false; AdsTest writes that same value to make a launch
        // count as a later one.
        assertFalse(DataSourceProvider.sp.getBoolean("privacyAgree", true))
        compose.onNodeWithText("Accept").assertDoesNotExist()
        // Eight seconds of the compose clock are enough for the progress page to finish and start
        // MainActivity.
        compose.mainClock.advanceTimeBy(8000)
        assertEquals(MainActivity::class.java.name, awaitNextStarted())

        // A later launch skips the privacy page and shows the progress page at once.
        launch(LaunchActivity::class.java)
        compose.onNodeWithText("Accept").assertDoesNotExist()
        compose.onNodeWithText("0%").assertExists()
    }
}
