// Stand-in for the shadowsocks profile database: profiles kept in memory, ids assigned on creation.
package com.github.shadowsocks.database

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object ProfileManager {
    private val profiles = ConcurrentHashMap<Long, Profile>()
    private val nextId = AtomicLong(1)

    fun createProfile(): Profile = Profile(nextId.getAndIncrement()).also { profiles[it.id] = it }

    fun updateProfile(profile: Profile) {
        profiles[profile.id] = profile
    }

    internal fun getProfile(id: Long): Profile? = profiles[id]
}
