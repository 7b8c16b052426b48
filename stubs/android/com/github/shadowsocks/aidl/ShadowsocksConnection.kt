// Stand-in for the shadowsocks service connection: hands the callback to BaseService, no binding.
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.bg.BaseService

class ShadowsocksConnection(private val listenForState: Boolean) {
    interface Callback {
        fun onServiceConnected(service: IShadowsocksService)
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
    }

    /** The connected callback; null while not connected. */
    private var callback: Callback? = null

    /** A second call on a connected instance does nothing. */
    fun connect(context: Context, callback: Callback) {
        if (this.callback != null) return
        this.callback = callback
        if (listenForState) BaseService.register(callback)
        Handler(Looper.getMainLooper()).post { callback.onServiceConnected(BaseService.binder) }
    }

    /** Stops the state reports to the callback that connect handed in. */
    fun disconnect(context: Context) {
        BaseService.unregister(callback ?: return)
        callback = null
    }
}
