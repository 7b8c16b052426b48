/*
 * Keeps a set of package names in a private SharedPreferences file and excludes those apps from
 * the VPN tunnel. setBlackList saves the set, and getBlackList reads it back. applyFilter applies
 * the saved set to a VpnService.Builder.
 */
package com.github.shadowsocks

import android.content.Context
import android.content.SharedPreferences
import android.net.VpnService

class VpnFilter {
    companion object {
        // vpn黑名单
        private const val APP_BLACK_LIST = "APP_BLACK_LIST"
        private const val APP_PKG_FILTER = "APP_PKG_FILTER"
        const val TAG = "VpnBlackList"


        private fun getAppFilterSp(ctx: Context): SharedPreferences {
            return ctx.getSharedPreferences(APP_PKG_FILTER,
                Context.MODE_PRIVATE)
        }

        fun getBlackList(ctx: Context): Set<String>? {
            return try {
                val prefs = getAppFilterSp(ctx)
                // An empty set is returned when nothing was saved, and null is returned when
                // reading throws; the returned set should not be modified in place.
                prefs.getStringSet(APP_BLACK_LIST, LinkedHashSet())
            } catch (e: Exception) {
                null
            }
        }

        fun setBlackList(ctx: Context, pkgNames: Set<String>) {
            try {
                val prefs = getAppFilterSp(ctx)
                val et = prefs.edit()
                et.putStringSet(APP_BLACK_LIST, pkgNames)
                et.apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun applyFilter(ctx: Context, builder: VpnService.Builder) {
        // A null list adds no exclusions.
        getBlackList(ctx)?.let{
            for (p in it) {
                // Each package is added on its own, so one failing name does not stop the others.
                try {
                    builder.addDisallowedApplication(p)
                }catch (e:Exception){
                    // a package in the blacklist that is not installed throws NameNotFoundException
                }
            }

        }
    }
}
