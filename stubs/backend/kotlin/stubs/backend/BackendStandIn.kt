// Stand-in for the app's backend (https://api.vpnbackend.example), the ip lookup at ip-api.com and the
// VPN servers it lists, none of which can be reached here. It speaks LightInterceptor's protocol with
// its own DES-CBC and hex (same key and IV as stubs/lightcry/lightcry.c) and answers from the data files
// in stubs/backend/resources/backend/.
package stubs.backend

import com.example.lightvpn.network.Apis
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.Collections
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object BackendStandIn {
    private val desKey = SecretKeySpec("LightKey".toByteArray(), "DES")
    private val desIv = IvParameterSpec("LightIV0".toByteArray())

    /** The decoded JSON of every report (Apis.serverInfo_url) received, oldest first. */
    val reports: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** The ip lookup's answer (backend/location.json); a test may set another countryCode. */
    val location: JsonObject = data("location.json")

    private var port = 0

    /** Starts the backend on 127.0.0.1 and an echo listener at each served server, once; returns the backend's port. */
    @Synchronized
    fun start(): Int {
        if (port != 0) return port
        data("servers.json").getAsJsonObject("respData").getAsJsonArray("listSSr").forEach {
            val server = it.asJsonObject
            echo(ServerSocket(server["cryptport"].asInt, 50, InetAddress.getByName(server["remoteAddress"].asString)))
        }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        port = server.address.port
        return port
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = start()
        println("Backend stand-in on 127.0.0.1:$port; start the app with")
        println("-Dlightvpn.baseUrl=http://127.0.0.1:$port -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port")
        Thread.currentThread().join()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        // The ip lookup comes as a proxy request (GET http://ip-api.com/json) and is answered in plain JSON.
        if (exchange.requestMethod == "GET" && path == "/json") {
            val location = location.deepCopy()
            location.addProperty("query", exchange.remoteAddress.address.hostAddress)
            return send(exchange, 200, location.toString().toByteArray())
        }
        if (exchange.requestMethod != "POST" || path !in setOf(Apis.config_url, Apis.vps_url, Apis.serverInfo_url)) {
            return send(exchange, 404, ByteArray(0))
        }
        val payload = gunzip(des(Cipher.DECRYPT_MODE, fromHex(exchange.requestBody.readBytes().decodeToString())))
        val signSize = payload[0].toInt() and 0xff
        val sign = payload.copyOfRange(1, 1 + signSize).decodeToString()
        val json = payload.copyOfRange(1 + signSize, payload.size).decodeToString()
        val request = JsonParser.parseString(json).asJsonObject
        val productName = request["productName"]?.asString.orEmpty()
        // The sign that LightCry.init gives: the MD5 hex of the package name sent in the request.
        if (sign != md5Hex(productName)) return send(exchange, 403, ByteArray(0))
        val answer = when (path) {
            Apis.config_url -> data("config.json")
            Apis.vps_url -> data("servers.json")
            else -> {
                reports.add(json)
                JsonObject().apply {
                    add("respData", JsonObject().apply { addProperty("reports", reports.size) })
                    addProperty("respMsg", "report")
                    addProperty("responseCode", 200)
                }
            }
        }
        answer.addProperty("respMsg", "${answer["respMsg"].asString} for $productName ${request["ver"]?.asString.orEmpty()}")
        send(exchange, 200, toHex(des(Cipher.ENCRYPT_MODE, gzip(answer.toString().toByteArray()))).toByteArray())
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun data(name: String): JsonObject =
        JsonParser.parseString(javaClass.getResource("/backend/$name")!!.readText()).asJsonObject

    /** Accepts connections on daemon threads and sends back every byte it reads. */
    private fun echo(listener: ServerSocket) = daemon {
        while (true) {
            val socket = listener.accept()
            daemon { socket.use { it.getInputStream().copyTo(it.getOutputStream(), 4096) } }
        }
    }

    private fun daemon(block: () -> Unit) = Thread(block).apply { isDaemon = true }.start()

    private fun des(mode: Int, data: ByteArray): ByteArray =
        Cipher.getInstance("DES/CBC/PKCS5Padding").run { init(mode, desKey, desIv); doFinal(data) }

    private fun gzip(data: ByteArray) =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(data) } }.toByteArray()

    private fun gunzip(data: ByteArray) = GZIPInputStream(ByteArrayInputStream(data)).use { it.readBytes() }

    private fun toHex(data: ByteArray) = data.joinToString("") { "%02x".format(it) }

    private fun fromHex(text: String) = ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    private fun md5Hex(text: String) = toHex(MessageDigest.getInstance("MD5").digest(text.toByteArray()))
}
