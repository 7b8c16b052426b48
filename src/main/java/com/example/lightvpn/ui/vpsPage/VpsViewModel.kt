/*
 * Holds Compose state for the server list screen: a refresh indicator and two dialog flags.
 * setToSwitchNode must run before switchNode, because switchItem is lateinit and reading it unset
 * throws. switchNode moves the selected flag to the chosen node, switches the shadowsocks profile,
 * sets MainViewModel.autoLink and publishes the choice through DataSourceProvider. refreshVps
 * stops the service, marks the VPN as not connected, then refetches servers after a 500 ms delay.
 */
package com.example.lightvpn.ui.vpsPage

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.lightvpn.network.bean.SsrArray
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.mainPage.MainViewModel
import com.example.lightvpn.ui.mainPage.VpnState
import com.github.shadowsocks.Core
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VpsViewModel : ViewModel() {
    var isRefreshing by mutableStateOf(false)
    var switchNodeDialogViewState by mutableStateOf(false)
    var refreshDialogViewState by mutableStateOf(false)
    lateinit var switchItem: SsrArray

    fun setToSwitchNode(item: SsrArray) {
        this.switchItem = item
    }

    /**
     * 切换ssr节点
     */
    fun switchNode() {
        val array =
            DataSourceProvider.getSrrServerList().find { it.isSelect.value }
        // Clearing the old flag before setting the new one leaves one node selected; if the chosen
        // node was already selected, it ends up selected again.
        array?.isSelect?.value = false
        switchItem.isSelect.value = true
        Core.switchProfile(switchItem.profile.id)
        MainViewModel.autoLink = true
        DataSourceProvider.getChooseServerViewState().value = switchItem
        DataSourceProvider.getChooseServer().postValue(switchItem)
    }

    /**
     * 刷新可用的服务器
     */
    fun refreshVps() {
        isRefreshing = true
        Core.stopService()
        MainViewModel.vpnViewState = MainViewModel.vpnViewState.copy(VpnState.CONNECT_NOT)
        //先等500毫秒
        viewModelScope.launch {
            delay(500)
            DataSourceProvider.fetchVpnServers()
            // The indicator is cleared inside the coroutine, so it stays on through the delay and
            // the fetch call.
            isRefreshing = false
        }
    }

}
