/*
 * The four stages of a VPN link, wrapped in a view state.
 */
package com.example.lightvpn.ui.mainPage

enum class VpnState {
    CONNECT_NOT, CONNECTING, CONNECT_SUCCESS, CONNECT_FAIL
}

data class VpnViewState(val vpnState: VpnState)
