package com.example.lightvpn.ad

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.example.lightvpn.Const
import com.example.lightvpn.ad.base.AdWrapper
import com.example.lightvpn.ad.base.BanAd
import com.example.lightvpn.ad.base.IntAd
import com.example.lightvpn.ad.base.NavAd
import com.example.lightvpn.ad.callback.AdCallBack
import com.example.lightvpn.ad.callback.FullAdCallback
import com.example.lightvpn.ad.callback.SmallAdCallback
import com.example.lightvpn.ui.base.BaseActivity
import timber.log.Timber

/**
 * The ad pool: one AdWrapper per place (start, finish, home, report), each holding at most one
 * loaded ad. Everything runs on the main thread.
 */
object AdManager {
    private val adMap = mutableMapOf<String, AdWrapper>()

    /** Load time (elapsedRealtime) of the ad each ready place holds. */
    private val loadedAt = mutableMapOf<String, Long>()

    /** Native ads older than this (maxNative_Time seconds) are dropped and loaded again. */
    private var maxNativeMillis = 0L
    private val smallCallBacks = mutableMapOf<String, SmallAdCallback>()

    /** Receives the ads of the places without a small callback, and the close of a shown interstitial. */
    @JvmField
    var fullCallBack: FullAdCallback? = null

    /** The places that hold a ready ad. */
    val skipLiveData = MutableLiveData<Set<String>>(emptySet())

    fun setFullCallBack(callBack: FullAdCallback) {
        fullCallBack = callBack
    }

    fun setSmallCallBack(callBack: SmallAdCallback, place: String) {
        smallCallBacks[place] = callBack
    }

    /**
     * Takes the places from the config. A place already in the pool keeps its wrapper (and a loaded
     * ad) with the new switch and ads; a place no longer in the config leaves the pool.
     */
    fun initAdMapConfig(map: Map<String, AdWrapper>, maxNative_Time: Int) = onMain {
        maxNativeMillis = maxNative_Time * 1000L
        map.forEach { (place, wrapper) ->
            adMap[place]?.apply {
                openBtn = wrapper.openBtn
                innerAdList = wrapper.innerAdList
            } ?: adMap.put(place, wrapper)
        }
        adMap.keys.retainAll(map.keys)
        loadedAt.keys.retainAll(map.keys)
        checkAdPool()
    }

    /** Drops the ads of switched-off places and stale native ads, and loads every open place without an ad. */
    fun checkAdPool() {
        adMap.values.toList().forEach { wrapper ->
            val place = wrapper.place
            if (!wrapper.openBtn) {
                loadedAt.remove(place)
            } else if (isStale(wrapper)) {
                load(renew(wrapper))
            } else if (place !in loadedAt && !wrapper.adLoading) {
                load(wrapper)
            }
        }
        publish()
    }

    /**
     * Hands the place's ready ad to the place's small callback, or else to fullCallBack (null when
     * none is ready), and loads the next one.
     */
    fun getAdInstanceFromPool(place: String) {
        val wrapper = adMap[place]
        val ready = wrapper != null && wrapper.openBtn && place in loadedAt && !isStale(wrapper)
        val small = smallCallBacks[place]
        if (ready) {
            load(renew(wrapper))
            publish()
            if (small != null) small.getSmallFromPool(wrapper) else fullCallBack?.getFullFromPool(wrapper)
        } else {
            checkAdPool()
            if (small == null) fullCallBack?.getFullFromPool(null)
        }
    }

    private fun isStale(wrapper: AdWrapper): Boolean {
        val time = loadedAt[wrapper.place] ?: return false
        return wrapper.type != Const.AdConst.TYPE_INT && SystemClock.elapsedRealtime() - time > maxNativeMillis
    }

    /** Takes the place's ad out of the pool: the place gets a fresh wrapper. */
    private fun renew(wrapper: AdWrapper): AdWrapper {
        loadedAt.remove(wrapper.place)
        return AdWrapper(wrapper.place, wrapper.openBtn, wrapper.innerAdList).also { adMap[wrapper.place] = it }
    }

    /** Tries the place's ads from index on, in order, until one loads. */
    private fun load(wrapper: AdWrapper, index: Int = 0) {
        val inner = wrapper.innerAdList.getOrNull(index)
        if (!wrapper.openBtn || inner == null || BaseActivity.activitys.isEmpty()) {
            wrapper.adLoading = false
            return
        }
        val ad = when (inner.adv_type) {
            Const.AdConst.TYPE_BAN -> BanAd()
            Const.AdConst.TYPE_NAV -> NavAd()
            Const.AdConst.TYPE_INT -> IntAd()
            else -> return load(wrapper, index + 1)
        }
        wrapper.adLoading = true
        ad.setMyAdCallBack(object : AdCallBack {
            override fun onLoadSuccess(adInstance: Any) {
                wrapper.setAdInstance(adInstance)
                wrapper.type = inner.adv_type
                wrapper.id = inner.adv_id
                if (adMap[wrapper.place] === wrapper) {
                    loadedAt[wrapper.place] = SystemClock.elapsedRealtime()
                    publish()
                }
            }

            override fun onLoadFail(code: String, msg: String) {
                Timber.tag("AdManager").d("${wrapper.place} ${inner.adv_id} failed: $code $msg")
                load(wrapper, index + 1)
            }

            override fun onClick() {}

            override fun onShow() {}

            override fun onClose() {
                fullCallBack?.onCloseFull()
            }
        })
        ad.loadAd(inner.adv_id)
    }

    private fun publish() {
        skipLiveData.value = loadedAt.keys.toSet()
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}
