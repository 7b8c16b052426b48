/*
 * Checks what DataSourceProvider holds after awaitStartUp: the config and server files, the
 * blacklist, the server list, the location, the upgrade flag and the best-country order from
 * sortByPingServer. The tests share the provider's state, and the last two overwrite configBean,
 * the bestCountry preference and the server list.
 */
package com.example.lightvpn

import com.example.lightvpn.network.bean.ConfigBean
import com.example.lightvpn.network.bean.SsrArray
import com.example.lightvpn.provider.DataSourceProvider
import com.github.shadowsocks.VpnFilter
import com.github.shadowsocks.database.Profile
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StartupDataTest : AppTest() {
    @Test
    fun startUpLoadsConfigServersBlacklistAndLocation() {
        awaitStartUp()
        // 20 minutes in milliseconds: 20 * 60 * 1000 = 1,200,000.
        assertEquals(20 * 60 * 1000L, DataSourceProvider.getGetConfigTime())
        assertTrue(app.openFileInput("config.txt").readBytes().decodeToString().contains("\"Frist_Country\":\"JP\""))
        assertTrue(app.openFileInput("vps.txt").readBytes().isNotEmpty())
        assertEquals(setOf("com.android.chrome", "com.whatsapp"), VpnFilter.getBlackList(app))

        val servers = DataSourceProvider.getSrrServerList()
        assertEquals("Smart connect", servers[0].serverArea)
        assertTrue(servers[0].isSelect.value)
        assertEquals(5, servers.size)
        assertTrue(servers.drop(1).all { it.ping < 1000 && it.profile.host == it.webIp })
        // The location may not be set yet when startup ends, so the test polls until the LiveData
        // holds a value.
        waitFor { DataSourceProvider.locationLiveData.value != null }
        assertEquals("success", DataSourceProvider.locationLiveData.value!!.status)
    }

    @Test
    fun olderVersionCodeNeedsUpgrade() {
        awaitStartUp()
        val json = JsonParser.parseString(app.assets.open("config.json").readBytes().decodeToString()).asJsonObject
        // A minVersion of 2 must flag an upgrade, so the test expects the running version code to
        // be below 2.
        json.getAsJsonObject("respData").getAsJsonObject("updateWindow").addProperty("minVersion", 2)
        DataSourceProvider.configBean = Gson().fromJson(json, ConfigBean::class.java)
        DataSourceProvider.dealConfig()
        assertTrue(DataSourceProvider.getNeedUpgrade())
    }

    private fun server(country: String, ping: Int) =
        SsrArray(serverCouAbbr = country, serverArea = country, privatePort = "1", profile = Profile(), ping = ping)

    @Test
    fun bestCountryKeepsServersWithinOneAndAHalfTimesItsBestPing() {
        awaitStartUp()
        // One server per best country, and of those only the ones within 1.5 times the best ping lead.
        DataSourceProvider.sp.edit().putString("bestCountry", "JP,US,DE").commit()
        DataSourceProvider.sortByPingServer(mutableListOf(server("JP", 20), server("US", 5), server("JP", 10), server("DE", 7), server("GB", 1)))
        val list = DataSourceProvider.getSrrServerList()
        // The best pings per listed country are US 5, DE 7 and JP 10. The limit 1.5 × 5 = 7.5 lets
        // US and DE lead. GB 1, JP 10 and JP 20 then follow by ping, all under a Smart connect
        // entry that copies ping 5.
        assertEquals(listOf(5, 5, 7, 1, 10, 20), list.map { it.ping })
        assertEquals("Smart connect", list[0].serverArea)

        DataSourceProvider.sp.edit().putString("bestCountry", "FR").commit()
        DataSourceProvider.sortByPingServer(mutableListOf(server("JP", 20), server("US", 5)))
        // FR matches no server, so no server leads: Smart connect takes the best ping 5, then US 5
        // and JP 20 follow.
        assertEquals(listOf(5, 5, 20), DataSourceProvider.getSrrServerList().map { it.ping })
        assertFalse(DataSourceProvider.getChooseServerViewState().value == null)
    }
}
