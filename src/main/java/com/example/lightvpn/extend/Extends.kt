/*
 * Shared helpers: resource strings through the app-wide context, flag images from assets, Play
 * Store open and share intents, view visibility toggles, and the start of the local day as epoch
 * milliseconds.
 */
package com.example.lightvpn.extend

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import com.example.lightvpn.provider.ContextProvider
import java.util.TimeZone

fun Int.getString(): String {
    return ContextProvider.context.resources.getString(this)
}

/**
 * Upper-cases the country code to build the asset path; any exception opening it falls back to the
 * generic flag asset.
 */
fun getFlagBitmap(country: String): Bitmap {
    val name = country.uppercase()
    val fileName = "flag/$name.png"
    return try {
        ContextProvider.context.assets.open(fileName).use {
            BitmapFactory.decodeStream(it)
        }
    } catch (e: Exception) {
        ContextProvider.context.assets.open("flag/ic_mor.png").use {
            BitmapFactory.decodeStream(it)
        }
    }
}

fun toPlayStore(context: Context) {
    val url = "https://play.google.com/store/apps/details?id=${context.packageName}"
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

fun toShareApplication(context: Context) {
    val url = "https://play.google.com/store/apps/details?id=${context.packageName}"
    val intent = Intent(Intent.ACTION_SEND).let {
        it.putExtra(Intent.EXTRA_TEXT, url)
        it.setType("text/plain")
    }
    context.startActivity(intent)
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Shifts now into local time by the zone's raw offset, takes the remainder within a day and
 * subtracts it; e.g. offset +8h at 20:00 UTC gives local 04:00, so the result is 16:00 UTC, local
 * midnight.
 */
fun getTodayTime(): Long {
    val currentTimeMillis = System.currentTimeMillis()
    val timezone = TimeZone.getDefault()
    val utcOffset = timezone.rawOffset
    val localTime = currentTimeMillis + utcOffset
    val millisPerDay = 24 * 60 * 60 * 1000
    return currentTimeMillis - (localTime % millisPerDay)
}
