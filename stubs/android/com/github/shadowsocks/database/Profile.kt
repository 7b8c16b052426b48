// Stand-in for the shadowsocks profile: the server fields the app sets.
package com.github.shadowsocks.database

class Profile(var id: Long = 0) {
    var host = ""
    var password = ""
    var remotePort = 0
    var name: String? = null
    var country = ""
    var method = ""
}
