/*
 * Holds the app's shared VPN server list, the selected server and the runtime settings taken from
 * the config response, all as process-wide singleton state. `init` must run first, because it sets
 * the context and preferences that the other methods read. The server path runs through
 * `sortByPingServer`, which orders the servers by ping and picks preferred-country candidates. It
 * then builds a profile for each server, puts a "Smart connect" entry at the head of the list and
 * publishes the selection. `dealConfig` copies values from `configBean` into preferences, private
 * fields, the VPN blacklist and the ad manager. The getters and setters expose those fields.
 */
package com.example.lightvpn.provider

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.MutableLiveData
import com.example.lightvpn.Const
import com.example.lightvpn.ad.AdManager
import com.example.lightvpn.ad.base.AdWrapper
import com.example.lightvpn.network.bean.ConfigBean
import com.example.lightvpn.network.bean.IpLocation
import com.example.lightvpn.network.bean.SsrArray
import com.example.lightvpn.network.bean.UpdateWindow
import com.example.lightvpn.network.bean.VpsBean
import com.example.lightvpn.ui.mainPage.MainViewModel
import com.github.shadowsocks.Core
import com.github.shadowsocks.VpnFilter
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object DataSourceProvider {
    /**
     * Created on first use; the `SupervisorJob` keeps one failed child from cancelling other
     * launched work.
     */
    private val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    /**
     * The selection is held twice: as Compose state for the UI and as LiveData for observers. The
     * sort and `chooseOptimal` always update both together.
     */
    private val chooseServerViewState: MutableState<SsrArray?> = mutableStateOf(null)
    private val chooseServer: MutableLiveData<SsrArray> = MutableLiveData()
    private var srrServerList: SnapshotStateList<SsrArray> = mutableStateListOf()

    /**
     * These lateinit fields throw if they are read before they are assigned, so `init` (context,
     * sp) and the config and server loading must come first.
     */
    lateinit var context: Application
    lateinit var _vpsBean: VpsBean //默认IP数据
    lateinit var configBean: ConfigBean //配置数据类
    lateinit var sp: SharedPreferences
    var locationLiveData: MutableLiveData<IpLocation> = MutableLiveData()

    fun init(appContext: Application) {
        context = appContext
        sp = context.getSharedPreferences(appContext.packageName, Context.MODE_PRIVATE)
        // Startup work runs in the background, so `init` returns before it finishes.
        coroutineScope.launch {
            startInitTasks()
        }
    }

    fun getChooseServerViewState() = chooseServerViewState
    fun getChooseServer() = chooseServer

    suspend fun useCacheServers() = withContext(Dispatchers.IO) {
        loadCacheServers()
    }

    suspend fun fetchVpnServers() = withContext(Dispatchers.IO) {
        fetchVpnServersTask()
    }

    /**
     * Serializes `_vpsBean` to JSON and overwrites the private file. Any exception is swallowed,
     * so a failed write leaves no trace.
     */
    suspend fun cacheVpsData() = withContext(Dispatchers.IO) {
        try {
            val extraString = Gson().toJson(_vpsBean).encodeToByteArray()
            context.openFileOutput(Const.ConfigParam.vpsTxt, Context.MODE_PRIVATE).use {
                it.write(extraString)
                it.flush()
            }
        } catch (e: Exception) {

        }
    }


    suspend fun dealVpsData() = withContext(Dispatchers.IO) {
        pingAndSortServers()
    }

    /**
     * Reads the preferred country codes that `dealConfig` stored, defaulting to "US". For each
     * code it takes the first matching server, which is the lowest-ping one because the caller has
     * already sorted the list. A code listed twice adds the same server twice.
     */
    private fun sortByPingServerGoodServers(servers: MutableList<SsrArray>): MutableList<SsrArray> {
        //优选服务器
        val bestCountry = sp.getString(Const.ConfigParam.bestCountry, "US")!!.split(",")
        val bestServers = mutableListOf<SsrArray>()
        if (bestCountry.isNotEmpty()) {
            bestCountry.forEach {
                val goodServer = servers.find { bean ->
                    bean.serverCouAbbr.equals(it, true)
                }
                goodServer?.let {
                    bestServers.add(it)
                }
            }
            if (bestServers.isEmpty()) {
                return bestServers
            }
            if (bestServers.size > 1) {
                bestServers.sortBy { it.ping }
            }
            //过滤掉ping值高于最低值1.5倍的节点
            val compareRatio = bestServers.first().ping * 1.5f
            return bestServers.filter {
                it.ping <= compareRatio
            }.toMutableList()
        }
        return bestServers
    }


    /**
     * Mutates the caller's list in place. It needs at least one server, since `first()` throws on
     * an empty list. When no preferred country matches, the overall fastest server becomes the
     * only candidate.
     */
    fun sortByPingServer(servers: MutableList<SsrArray>) {
        if (servers.size > 1) {
            servers.sortBy { it.ping }
        }
        val goodServers = sortByPingServerGoodServers(servers)
        if (goodServers.isEmpty()) {
            goodServers.add(servers.first())
        }
        sortByPingServerClassifyByCity(servers, goodServers)
    }

    private fun sortByPingServerClassifyByCity(servers: MutableList<SsrArray>, goodServers: MutableList<SsrArray>) {
        try {
            // Puts the candidates first and then the remaining servers in ping order, so each
            // server appears once, provided there were no duplicate candidates.
            servers.removeAll(goodServers)
            goodServers.addAll(servers)
            goodServers.forEach {
                val newProfile = ProfileManager.createProfile().apply {
                    host = it.webIp
                    password = it.serverPassWord
                    // A non-numeric port throws here. The empty `finally` lets the exception
                    // escape, leaving the list and selection unchanged.
                    remotePort = it.privatePort.toInt()
                    name = it.serverArea
                    country = it.serverCouAbbr
                    method = it.ssrcipher
                }
                // Set on every pass, so it ends pointing at the last server's profile.
                DataStore.profileId = newProfile.id
                ProfileManager.updateProfile(newProfile)
                it.profile = newProfile
            }
            // The "Smart connect" entry reuses the first candidate's profile and ping, so
            // connecting with it uses that server.
            val array = SsrArray(
                serverArea = "Smart connect",
                webIp = goodServers.first().webIp,
                profile = goodServers.first().profile,
                ping = goodServers.first().ping,
                serverCouAbbr = goodServers.first().serverArea + "_smart"
            )
            array.isSelect.value = true
            goodServers.add(0, array)
            chooseServerViewState.value = array
            chooseServer.postValue(array)

            Core.switchProfile(goodServers.first().profile.id)
            srrServerList.clear()
            srrServerList.addAll(goodServers)
            Timber.tag("VpsLog").d(goodServers.toString())
        } finally {
        }
    }

    /**
     * Defaults in milliseconds and bytes until `dealConfig` overwrites them.
     */
    private var linkLimitTime = 30 * 60 * 1000L
    private var getConfigTime = 30 * 60 * 1000L
    private var maxLink_MB = 313344000
    private var extraAd_bottom = false
    private var firstOpenAd_bottom = false
    private var guideConstraint = false
    private var needUpgrade = false

    private var forceDialog: UpdateWindow? = null
    private var closeBtn = false
    private var loadingBtn = false


    suspend fun useCacheConfig() = withContext(Dispatchers.IO) {
        loadCacheConfig()
    }

    suspend fun refreshConfig() = withContext(Dispatchers.IO) {
        startRefreshConfig()
    }

    suspend fun useLocalConfig() = withContext(Dispatchers.IO) {
        loadLocalConfig()
    }

    /**
     * Must run after `configBean` is loaded. The country list saved here is what the next server
     * sort reads.
     */
    fun dealConfig() {
        val respData = configBean.respData
        val edit = sp.edit()
        edit.putInt(Const.ConfigParam.startTime, respData.maxLoad_Time)
        edit.putString(Const.ConfigParam.bestCountry, respData.Frist_Country)
        edit.apply()

        // Minutes become milliseconds: 30 gives 1,800,000.
        linkLimitTime = respData.maxLink_Time * 60 * 1000L
        getConfigTime = respData.getConfig_Gap * 60 * 1000L
        guideConstraint = respData.guide_bottom
        // Megabytes become bytes in `Int` arithmetic: 300 gives 314,572,800. Values of 2048 or
        // more fall outside the `Int` range.
        maxLink_MB = respData.maxLink_MB * 1024 * 1024
        extraAd_bottom = respData.extraAd_bottom
        firstOpenAd_bottom = respData.firstOpenAd_bottom
        closeBtn = respData.FBintClose_bottom
        loadingBtn = respData.FBintLoad_bottom

        //配置附加禁用列表
        val blacklistParam = respData.blacklist.split(",").toHashSet()
        // Removes the app's own package so it is never placed on the blacklist.
        blacklistParam.remove(context.packageName)
        VpnFilter.setBlackList(context, blacklistParam)
        Timber.tag("BlackLog").d("黑名单:${VpnFilter.getBlackList(context)}")

        //数据过滤 版本大小判断
        val updateWindow = respData.updateWindow
        // With no update window, the earlier `needUpgrade` and `forceDialog` values stay as they
        // were.
        updateWindow?.let { window ->
            needUpgrade = Const.NetworkParam.ver < window.minVersion
            forceDialog = window
        }

        //广告配置信息
        configBean.respData.outerAds?.let { outerAds ->
            val adMap = mutableMapOf<String, AdWrapper>()
            outerAds.forEach { ad ->
                val innerInfo = ad.innerArrays
                // Reads index 0 only as a guard, so an ad with an empty inner list throws. A
                // repeated `adv` key replaces the earlier entry, and the inner entries are stored
                // highest `adv_scale` first.
                innerInfo[0].let {
                    adMap[ad.adv] = AdWrapper(
                        ad.adv,
                        ad.switchAdv,
                        innerInfo.sortedByDescending { it.adv_scale }
                    )
                }
            }
            AdManager.initAdMapConfig(adMap, configBean.respData.maxNative_Time)
        }
    }

    suspend fun fetchOnlineConfig() = withContext(Dispatchers.IO) {
        fetchOnlineConfigTask()
    }

    suspend fun saveConfigBean() = withContext(Dispatchers.IO) {
        writeConfigBean()
    }


    fun getSrrServerList(): SnapshotStateList<SsrArray> {
        return srrServerList
    }

    /**
     * Replaces the list object itself. Later sorts then fill the new list, and holders of the old
     * one stop seeing updates.
     */
    fun setSrrServerList(srrServerList: SnapshotStateList<SsrArray>) {
        DataSourceProvider.srrServerList = srrServerList
    }

    fun getLinkLimitTime(): Long {
        return linkLimitTime
    }

    fun setLinkLimitTime(linkLimitTime: Long) {
        DataSourceProvider.linkLimitTime = linkLimitTime
    }


    fun getGetConfigTime(): Long {
        return getConfigTime
    }

    fun setGetConfigTime(getConfigTime: Long) {
        DataSourceProvider.getConfigTime = getConfigTime
    }

    fun getMaxLink_MB(): Int {
        return maxLink_MB
    }

    fun setMaxLink_MB(maxLink_MB: Int) {
        DataSourceProvider.maxLink_MB = maxLink_MB
    }

    fun getExtraAd_bottom(): Boolean {
        return extraAd_bottom
    }

    fun setExtraAd_bottom(extraAd_bottom: Boolean) {
        DataSourceProvider.extraAd_bottom = extraAd_bottom
    }

    fun getFirstOpenAd_bottom(): Boolean {
        return firstOpenAd_bottom
    }

    fun setFirstOpenAd_bottom(firstOpenAd_bottom: Boolean) {
        DataSourceProvider.firstOpenAd_bottom = firstOpenAd_bottom
    }

    fun getGuideConstraint(): Boolean {
        return guideConstraint
    }

    fun setGuideConstraint(guideConstraint: Boolean) {
        DataSourceProvider.guideConstraint = guideConstraint
    }

    fun getNeedUpgrade(): Boolean {
        return needUpgrade
    }

    fun setNeedUpgrade(needUpgrade: Boolean) {
        DataSourceProvider.needUpgrade = needUpgrade
    }

    fun getForceDialog(): UpdateWindow? {
        return forceDialog
    }

    fun setForceDialog(forceDialog: UpdateWindow?) {
        DataSourceProvider.forceDialog = forceDialog
    }

    fun getCloseBtn(): Boolean {
        return closeBtn
    }

    fun setCloseBtn(closeBtn: Boolean) {
        DataSourceProvider.closeBtn = closeBtn
    }

    fun getLoadingBtn(): Boolean {
        return loadingBtn
    }

    fun setLoadingBtn(loadingBtn: Boolean) {
        DataSourceProvider.loadingBtn = loadingBtn
    }


    /**
     * Clears the current mark, then selects the head of the list, which is the "Smart connect"
     * entry after a sort. It throws if the list is empty, and it sets `autoLink` on
     * `MainViewModel`.
     */
    fun chooseOptimal() {
        srrServerList.firstOrNull { it.isSelect.value }?.isSelect?.value = false
        val ssrArray = srrServerList.first()
        ssrArray.isSelect.value = true
        Core.switchProfile(ssrArray.profile.id)
        chooseServer.postValue(ssrArray)
        chooseServerViewState.value = ssrArray
        MainViewModel.autoLink = true
    }
}
