// Stand-in for the shadowsocks settings store: only the chosen profile id, kept in memory.
package com.github.shadowsocks.preference

object DataStore {
    @Volatile
    var profileId = 0L
}
