package com.example.lightvpn.provider

import com.example.lightvpn.Const
import com.google.android.gms.ads.identifier.AdvertisingIdClient

suspend fun loadAdvertisingId() {
    try {
        val id = AdvertisingIdClient.getAdvertisingIdInfo(ContextProvider.context).id.toString()
        // ad_num is added only when the lookup succeeds; otherwise baseParam stays unchanged.
        Const.NetworkParam.baseParam.addProperty("ad_num", id)
    } catch (e: Exception) {
        // Failures to read the advertising id are ignored
    }
}
