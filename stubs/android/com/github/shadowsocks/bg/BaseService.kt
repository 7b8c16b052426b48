// Stand-in for the shadowsocks VPN service: a plain TCP session to the profile's host and port instead of a VPN engine.
package com.github.shadowsocks.bg

import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.database.Profile
import java.io.EOFException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.Locale
import java.util.WeakHashMap

object BaseService {
    /**
     * This stub has only two states, whereas the real shadowsocks service also has Idle,
     * Connecting and Stopping and reports them too.
     */
    enum class State { Connected, Stopped }

    private const val CONNECT_TIMEOUT = 10_000
    private const val PAYLOAD_SIZE = 1024
    private const val PERIOD = 1000L

    internal val binder = object : IShadowsocksService {}
    private val callbacks = Collections.synchronizedSet(
        Collections.newSetFromMap(WeakHashMap<ShadowsocksConnection.Callback, Boolean>())
    )

    @Volatile
    private var bytesFlowBlock: ((String, String, Long, Long) -> Unit)? = null

    @Volatile
    private var session: Session? = null

    /** Replaces the traffic listener: download and upload per second as text, speed in bytes/s, total bytes. */
    fun setBytesFlowBlock(block: (download: String, upload: String, speed: Long, total: Long) -> Unit) {
        bytesFlowBlock = block
    }

    internal fun register(callback: ShadowsocksConnection.Callback) {
        callbacks.add(callback)
    }

    internal fun unregister(callback: ShadowsocksConnection.Callback) {
        callbacks.remove(callback)
    }

    /** Ends any running session quietly and opens a new one. */
    @Synchronized
    internal fun start(profile: Profile) {
        session?.close()
        session = Session(profile).also { it.start() }
    }

    /** Ends the running session, if any, and reports Stopped. */
    @Synchronized
    internal fun stop() {
        val ended = session ?: return
        session = null
        ended.close()
        notifyState(State.Stopped, ended.profile.name)
    }

    @Synchronized
    private fun lost(ended: Session) {
        if (session !== ended) return
        session = null
        notifyState(State.Stopped, ended.profile.name)
    }

    private fun notifyState(state: State, profileName: String?) {
        val targets = synchronized(callbacks) { callbacks.toList() }
        onMain { targets.forEach { it.stateChanged(state, profileName, null) } }
    }

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    private fun perSecond(bytes: Long) = String.format(Locale.US, "%.1f kb/s", bytes / 1024.0)

    /** Sends a small payload each second, reads back what the server echoes and reports the bytes of that second. */
    private class Session(val profile: Profile) : Thread("ss-stand-in") {
        @Volatile
        private var closed = false
        private val socket = Socket()

        init {
            isDaemon = true
        }

        override fun run() {
            try {
                socket.connect(InetSocketAddress(profile.host, profile.remotePort), CONNECT_TIMEOUT)
                socket.soTimeout = 500
            } catch (e: Exception) {
                // Unreachable: nothing is reported, the app's own timeout decides.
                socket.close()
                return
            }
            if (closed) return
            if (session === this) notifyState(BaseService.State.Connected, profile.name)
            val payload = ByteArray(PAYLOAD_SIZE)
            val buffer = ByteArray(4096)
            var total = 0L
            try {
                while (!closed) {
                    socket.getOutputStream().apply { write(payload); flush() }
                    var received = 0L
                    while (received < payload.size) {
                        val n = try {
                            socket.getInputStream().read(buffer)
                        } catch (e: SocketTimeoutException) {
                            break
                        }
                        if (n < 0) throw EOFException()
                        received += n
                    }
                    val down = received
                    val up = payload.size.toLong()
                    total += down + up
                    val sum = total
                    onMain {
                        if (session === this) bytesFlowBlock?.invoke(perSecond(down), perSecond(up), down + up, sum)
                    }
                    sleep(PERIOD)
                }
            } catch (e: Exception) {
                if (!closed) lost(this)
            } finally {
                socket.close()
            }
        }

        fun close() {
            closed = true
            interrupt()
            socket.close()
        }
    }
}
