// Stand-in for the shadowsocks core: starts and stops the plain TCP session of BaseService (no VPN engine).
package com.github.shadowsocks

import android.app.Application
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import kotlin.reflect.KClass

object Core {
    fun init(app: Application, configureClass: KClass<out Any>) {}

    /** Starts a session to the profile that DataStore.profileId names; an unknown id starts nothing. */
    fun startService() {
        ProfileManager.getProfile(DataStore.profileId)?.let { BaseService.start(it) }
    }

    fun stopService() = BaseService.stop()

    /** The chosen profile is used by the next startService. */
    fun switchProfile(id: Long) {
        DataStore.profileId = id
    }
}
