/*
 * Holds request parameters and fixed string keys: NetworkParam derives app, locale and telephony
 * details from ContextProvider.context, while AdConst and ConfigParam only name keys and files.
 * ContextProvider.init has to run before NetworkParam is first used, which App.onCreate arranges.
 * The getters recompute on every read. baseParam is filled once, when the companion is first
 * initialised, so it keeps the values of that moment, timestamp included. Most lookups catch
 * exceptions and fall back to 0, 0L, "" or "1.0.0".
 */
package com.example.lightvpn

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.pm.PackageInfoCompat
import com.example.lightvpn.provider.ContextProvider
import com.google.gson.JsonObject

interface Const {


    interface NetworkParam {
        companion object {
            val productName: String
                get() = ContextProvider.context.packageName
            /**
             * From API 28 the long version code is cut to Int, keeping its low 32 bits (a code of
             * 5 stays 5). Older releases read the deprecated versionCode, and any lookup failure
             * yields 0.
             */
            val ver
                @SuppressLint("InlinedApi")
                @Suppress("DEPRECATION")
                get() = try {
                    val packageInfo = ContextProvider.context.packageManager.getPackageInfo(
                        productName,
                        0
                    )
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
                    } else {
                        packageInfo.versionCode
                    }
                } catch (e: Exception) {
                    0
                }

            /**
             * The !! throws when versionName is null, and the catch turns that, like a failed
             * lookup, into "1.0.0".
             */
            val versionName: String
                get() = try {
                    ContextProvider.context.packageManager.getPackageInfo(
                        productName,
                        0
                    ).versionName!!
                } catch (e: Exception) {
                    "1.0.0"
                }
            /**
             * Returns Settings.Secure.ANDROID_ID. Unlike its neighbours it has no try, so an
             * exception here reaches whoever builds baseParam.
             */
            private val phoneNumber: String
                @SuppressLint("HardwareIds")
                get() = Settings.Secure.getString(
                    ContextProvider.context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            private val sdkNum
                get() = Build.VERSION.SDK_INT
            /**
             * Language code of the first configured locale on API 24 and up, else of the single
             * deprecated locale.
             */
            val langType: String
                get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContextProvider.context.resources.configuration.locales[0].language
                } else {
                    ContextProvider.context.resources.configuration.locale.language
                }
            /**
             * Same simCountryIso read as sim below. A failed service lookup or cast gives "".
             */
            val nationality: String
                get() = try {
                    (ContextProvider.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso
                } catch (e: Exception) {
                    ""
                }
            private val timestamp
                get() = System.currentTimeMillis()

            /**
             * networkOperator (MCC plus MNC) when the device reports one, otherwise simOperator.
             * An exception gives "", and both may still be empty.
             */
            private val publicLand: String
                get() = try {
                    (ContextProvider.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).let {
                        var text = it.networkOperator
                        if (text.isEmpty()) {
                            text = it.simOperator
                        }
                        text
                    }
                } catch (e: Exception) {
                    ""
                }

            val sim: String
                get() = try {
                    (ContextProvider.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso
                } catch (e: Exception) {
                    ""
                }
            /**
             * First install time in epoch milliseconds, or 0L if the package lookup fails.
             */
            private val useFirst
                get() = try {
                    ContextProvider.context.packageManager.getPackageInfo(productName, 0).firstInstallTime
                } catch (e: Exception) {
                    0L
                }
            /**
             * Being a var, callers can swap the whole object. The current object holds ad_num as
             * an empty string, and star and light as fixed numbers.
             */
            var baseParam = JsonObject().apply {
                addProperty("productName", productName)
                addProperty("ver", ver)
                addProperty("phoneNumber", phoneNumber)
                addProperty("ad_num", "")
                addProperty("sdkNum", sdkNum)
                addProperty("langType", langType)
                addProperty("nationality", nationality)
                addProperty("timestamp", timestamp)
                addProperty("publicLand", publicLand)
                addProperty("sim", sim)
                addProperty("useFirst", useFirst)
                addProperty("star",23123)
                addProperty("light",31321)
            }
        }

    }
    /**
     * Ad placement names, ad type names, and keys for click counting and nav-loading state.
     */
    interface AdConst {
        companion object{

            const val AD_START = "start"
            const val AD_FINISH = "finish"
            const val AD_HOME = "home"
            const val AD_REPORT = "report"
            const val TYPE_BAN = "fb_ban"
            const val TYPE_NAV = "fb_nav"
            const val TYPE_INT = "fb_int"
            const val CLICK_COUNT = "CLICK_COUNT"
            const val CLICK_TIME = "CLICK_TIME"
            const val canLoadNav = "canLoadNav"
        }
    }

    /**
     * Setting keys plus the two file names vps.txt and config.txt.
     */
    interface ConfigParam {
        companion object{
            const val guider = "guider"
            const val startTime = "startTime"
            const val show_openAd = "show_openAd"
            const val privacyAgree = "privacyAgree"
            const val bestCountry = "bestCountry"
            const val vpsTxt = "vps.txt"
            const val configTxt = "config.txt"
            const val first_install = "first_install"
        }
    }
}
