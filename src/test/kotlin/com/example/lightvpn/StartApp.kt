/*
 * Draws the launch screen, rendered at 360 by 800 dp after pending Compose work settles, into a
 * bitmap of the whole window and writes it as a PNG.
 */
package com.example.lightvpn

import android.graphics.Bitmap
import com.example.lightvpn.ui.launchPage.LaunchActivity
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config

/** The README's start: launches LaunchActivity as a phone's launcher does and saves its screen. */
@Config(qualifiers = "w360dp-h800dp")
class StartApp : AppTest() {
    @Test
    fun start() {
        val scenario = launch(LaunchActivity::class.java)
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(android.graphics.Canvas(bitmap))
            // The relative path resolves against the working directory, and its target folder must
            // already exist or opening the stream throws.
            File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
