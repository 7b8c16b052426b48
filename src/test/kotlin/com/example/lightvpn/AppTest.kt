package com.example.lightvpn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.base.AppLifeChange
import com.example.lightvpn.ui.mainPage.MainViewModel
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/** Base of the app tests: the backend stand-in runs, and App is created from the manifest. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: App get() = ApplicationProvider.getApplicationContext()

    /** The app's own objects outlive each test's App in this JVM: start each test in the foreground. */
    @Before
    fun foreground() {
        AppLifeChange::class.java.getDeclaredField("activityCount").apply { isAccessible = true }.setInt(null, 0)
        AppLifeChange.isBackground = false
        // The screens' Lottie animations run for Int.MAX_VALUE iterations, so Compose is never idle on its own clock.
        compose.mainClock.autoAdvance = false
    }

    /** Runs the main looper until [done] holds. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeBy(20)
            Thread.sleep(20)
        }
    }

    /** Waits until this app's start-up has saved the online config and the pinged server list. */
    fun awaitStartUp() {
        waitFor {
            val config = runCatching { DataSourceProvider.configBean }.getOrNull()
            val chosen = DataSourceProvider.getChooseServerViewState().value
            app.getFileStreamPath("config.txt").exists() && app.getFileStreamPath("vps.txt").exists() &&
                config?.respData?.Frist_Country == "JP" && chosen != null && chosen === DataSourceProvider.getSrrServerList().firstOrNull()
        }
    }

    /** Waits for the next screen the app starts, and gives its class name. */
    fun awaitNextStarted(): String {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** Launches a screen as the system does; every screen a test opens is closed after it. */
    fun <A : Activity> launch(activity: Class<A>): ActivityScenario<A> = ActivityScenario.launch(activity).also { scenarios += it }
    fun <A : Activity> launch(intent: Intent): ActivityScenario<A> = ActivityScenario.launch<A>(intent).also { scenarios += it }

    @After
    fun closeScreens() {
        scenarios.forEach { it.close() }
        // On a phone Compose applies state that start-up wrote off the main thread; with no screen open, nothing here does.
        Snapshot.sendApplyNotifications()
        // The next test is the next run of the app, in a new process on a phone: end the link and drop this run's state.
        MainViewModel().linkDrop()
        DataSourceProvider.getSrrServerList().clear()
        DataSourceProvider.getChooseServerViewState().value = null
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // A phone has an ANDROID_ID, which the request parameters carry; Robolectric's settings hold none.
            Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "robolectric")
            val port = BackendStandIn.start()
            System.setProperty("lightvpn.baseUrl", "http://127.0.0.1:$port")
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", "$port")
        }
    }
}
