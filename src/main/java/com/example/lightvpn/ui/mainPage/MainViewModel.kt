/*
 * Runs a VPN connect and disconnect flow for a Compose screen and reports each attempt to a
 * server. linkStart checks VPN consent, the network and the server list, then binds the
 * connection, starts the service, enters the connecting state and arms a 10-second failure timer.
 * The byte-flow callback set by setDownOrUpFlow promotes connecting to connected on the first
 * positive speed and cancels that timer, so without it every attempt ends as a failure. The view
 * state in the companion is shared by all instances, while startTime, connectTime and
 * connectSuccess feed the report built by uploadConnectInfo.
 */
package com.example.lightvpn.ui.mainPage

import android.content.Context
import android.net.ConnectivityManager
import android.net.VpnService
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.lightvpn.Const
import com.example.lightvpn.network.ServiceCreator
import com.example.lightvpn.provider.ContextProvider
import com.example.lightvpn.provider.DataSourceProvider
import com.example.lightvpn.ui.base.AppLifeChange
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class MainViewModel : ViewModel(), ShadowsocksConnection.Callback {

    /**
     * Receives CONNECT_SUCCESS or CONNECT_FAIL via postValue, so it can be set from the flow
     * callback's thread as well as from coroutines.
     */
    val connectResult = MutableLiveData(VpnState.CONNECT_NOT)

    private val connection = ShadowsocksConnection(true)
    private var running: Job? = null
    private var startTime = 0L
    /**
     * Milliseconds from entering the connecting state to success or timeout, e.g. a first positive
     * speed 3200 ms after startTime gives 3200.
     */
    private var connectTime = 0L
    /**
     * Sent as joinStatus in the report: 0 after success, 1 after the timeout.
     */
    private var connectSuccess = 0
    /**
     * The 10-second failure timer from linkStart; success cancels it so it cannot overwrite a
     * connected state with a failure.
     */
    private var stopJob: Job? = null
    /**
     * Auto-disconnect timer armed on success and cancelled whenever the view returns to not
     * connected.
     */
    private var linkDropJob: Job? = null

    companion object {
        var autoLink = false
        /**
         * Held in the companion, so every MainViewModel and any reader of vpnIsConnected see the
         * same state.
         */
        var vpnViewState by mutableStateOf(
            VpnViewState(
                VpnState.CONNECT_NOT
            )
        )
        var vpnViewText by mutableStateOf("Not Connected")
        fun vpnIsConnected() = vpnViewState.vpnState == VpnState.CONNECT_SUCCESS
        fun vpnIsFail() = vpnViewState.vpnState == VpnState.CONNECT_FAIL
        fun vpnIsConnecting() = vpnViewState.vpnState == VpnState.CONNECTING
    }

    var downloadViewState by mutableStateOf("- kb/s")
    var uploadViewState by mutableStateOf("- kb/s")

    var dropDialogViewState by mutableStateOf(false)
    /**
     * Records startTime, which later success or timeout subtracts to get connectTime.
     */
    private fun setVpnConnectingState() {
        startTime = System.currentTimeMillis()
        vpnViewText = "Connecting.."
        vpnViewState = vpnViewState.copy(
            vpnState = VpnState.CONNECTING
        )
    }

    /**
     * Ends a timed-out attempt: stores a duration near 10000 ms, marks failure and stops the
     * service.
     */
    private fun setVpnFailState() {
        vpnViewText = "Not Connected"
        downloadViewState = "-kb/s"
        uploadViewState = "-kb/s"
        connectTime = System.currentTimeMillis() - startTime
        connectSuccess = 1
        vpnViewState = vpnViewState.copy(
            vpnState = VpnState.CONNECT_FAIL
        )
        Core.stopService()
    }

    private fun setVpnSuccessState() {
        vpnViewText = "Connected"
        connectTime = System.currentTimeMillis() - startTime
        connectSuccess = 0
        vpnViewState = vpnViewState.copy(
            vpnState = VpnState.CONNECT_SUCCESS
        )
        // Drops the link after DataSourceProvider.getLinkLimitTime() ms unless
        // setVpnNotConnectState cancels this job first.
        linkDropJob = viewModelScope.launch {
            delay(DataSourceProvider.getLinkLimitTime())
            linkDrop()
        }
    }

    private fun setVpnNotConnectState() {
        vpnViewText = "Not Connected"
        downloadViewState = "-kb/s"
        uploadViewState = "-kb/s"
        vpnViewState = vpnViewState.copy(
            vpnState = VpnState.CONNECT_NOT
        )
        // Cancelling here stops a limit timer from an earlier session from dropping a later one.
        linkDropJob?.cancel()
        linkDropJob = null
    }


    //上下行流量回调
    fun setDownOrUpFlow() {
        // Registers the flow callback with BaseService; it both detects a successful connect and
        // enforces the speed limit.
        BaseService.setBytesFlowBlock { download: String, upload: String, speed: Long, total: Long ->
            if (vpnViewState.vpnState == VpnState.CONNECTING && speed > 0) {
                stopJob?.cancel()
                setVpnSuccessState()
                connectSuccess = 0
                connectResult.postValue(VpnState.CONNECT_SUCCESS)
                uploadConnectInfo()
            }
            downloadViewState = download
            uploadViewState = upload
            Timber.tag("SpeedLog")
                .d("限制:${DataSourceProvider.getMaxLink_MB()} ,现在:$speed")
            // Once speed reaches the value from getMaxLink_MB, compared as given with no unit
            // change, the service is stopped and the view reset.
            if (speed >= DataSourceProvider.getMaxLink_MB()) {
                Core.stopService()
                setVpnNotConnectState()
            }

        }
    }

    /**
     * Each early return leaves the state unchanged, so the caller must invoke this again once
     * permission, network or servers are ready.
     */
    fun linkStart(mainActivity: MainActivity) {
        //判断是否有VPN权限
        if (VpnService.prepare(mainActivity) != null) {
            //请求权限
            val intent = VpnService.prepare(mainActivity)
            mainActivity.startActivityForResult(intent, MainActivity.CODE_VPN_PERMISSION)
            return
        }
        if (!checkNetState(mainActivity)) {
            Toast.makeText(ContextProvider.context, "not network", Toast.LENGTH_SHORT).show()
            return
        }
        // With no servers, a fetch starts in the background and this attempt ends without
        // connecting.
        if (DataSourceProvider.getSrrServerList().isEmpty()) {
            Toast.makeText(ContextProvider.context, "not any vps node", Toast.LENGTH_SHORT).show()
            viewModelScope.launch {
                DataSourceProvider.fetchVpnServers()
            }
            return
        }
        // Bound through the application, so the binding holds no screen; onCleared ends it.
        connection.connect(ContextProvider.context, this)
        Core.startService()
        setVpnConnectingState()
        //10s后还没有启动成功就判定失败并上报
        stopJob = viewModelScope.launch {
            delay(10000)
            setVpnFailState()
            connectSuccess = 1
            connectResult.postValue(VpnState.CONNECT_FAIL)
            uploadConnectInfo()
        }
    }


    /**
     * Unbinds the connection made in linkStart when the view model is destroyed.
     */
    override fun onCleared() {
        connection.disconnect(ContextProvider.context)
    }

    fun linkDrop() {
        setVpnNotConnectState()
        Core.stopService()
    }

    //判断网络是否可达
    private fun checkNetState(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // No active network yields false, the same as a network that exists but is not connected.
        return if (info != null) info.isConnected
        else false
    }

    override fun onServiceConnected(service: IShadowsocksService) {}
    /**
     * Only a stop seen while the app is in the background resets the view and cancels the timeout,
     * so that timer will not later report a failure for a stopped service.
     */
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        if (state == BaseService.State.Stopped) {
            if (AppLifeChange.isBackground) {
                setVpnNotConnectState()
                stopJob?.cancel()
                stopJob = null
            }
        }
    }

    /**
     * Needs a chosen server and its profile, since the values are read with !!; the empty-list
     * check guards only the list.
     */
    private fun uploadConnectInfo() {
        if (DataSourceProvider.getSrrServerList().isEmpty()) return
        viewModelScope.launch {
            // deepCopy keeps the shared base parameters free of this report's fields.
            val paramsJson = Const.NetworkParam.baseParam.deepCopy()
            paramsJson.addProperty("phone_ip", "")
            val servInfoJson = JsonObject()
            servInfoJson.addProperty("linkConnect", 4)
            servInfoJson.addProperty("pingValue", DataSourceProvider.getChooseServerViewState().value!!.ping)
            servInfoJson.addProperty("vpIp", DataSourceProvider.getChooseServerViewState().value!!.webIp)
            servInfoJson.addProperty("vpCountry", DataSourceProvider.getChooseServerViewState().value!!.serverCouAbbr)
            servInfoJson.addProperty("alissServer", DataSourceProvider.getChooseServerViewState().value!!.serverAlias)
            val pointInfoJsonArray = JsonArray()
            val pointInfoJson = JsonObject().apply {
                addProperty("note", DataSourceProvider.getChooseServer().value!!.profile.remotePort)
                //成功是0，失败是1
                addProperty("joinStatus", connectSuccess)
                addProperty("timeLine", connectTime)
                addProperty("connCoo", 4)
            }
            pointInfoJsonArray.add(pointInfoJson)
            servInfoJson.add("pointInfo", pointInfoJsonArray)
            Timber.tag("VpsLog").d("连接数据$servInfoJson")
            paramsJson.add("serv_info", servInfoJson)
            // The request waits one second after the payload is built.
            delay(1000)
            try {
                ServiceCreator.api.serverInfoReport(paramsJson)
            } catch (e: Exception) {
                //忽略上传错误
            }
        }
    }
}
