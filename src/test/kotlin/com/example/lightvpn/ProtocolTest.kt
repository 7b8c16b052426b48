/*
 * Checks the app's network layer. It first runs a round trip of config, server list, report and ip
 * lookup against BackendStandIn. Then LightInterceptor runs alone in an OkHttp client whose last
 * interceptor answers without reaching any network. Read back uppercased, decrypted and unzipped,
 * the body it sends is a length byte, the sign and the JSON; a lowercased answer must come out
 * decoded. An empty body turns into a GET to localhost, and a failed answer passes through
 * undecoded.
 */
package com.example.lightvpn

import com.example.lightvpn.network.LightInterceptor
import com.example.lightvpn.network.ServiceCreator
import com.example.lightvpn.network.util.GZHandler
import com.example.lightvpn.provider.ContextProvider
import com.module.lightcry.LightCry
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.backend.BackendStandIn

class ProtocolTest : AppTest() {
    /** The app's own start-up calls finish first, so they don't race the calls made here. */
    @Before
    fun startUp() = awaitStartUp()

    @Test
    fun configServersAndReportRoundTripThroughTheStandIn() = runBlocking {
        val config = ServiceCreator.api.getOnlineConfig()!!
        assertEquals("JP", config.respData.Frist_Country)
        val servers = ServiceCreator.api.getOnlineVps()!!.response.ssr_array
        assertEquals(listOf("US", "JP", "DE", "GB"), servers.map { it.serverCouAbbr })
        // deepCopy leaves the shared baseParam free of the added joinStatus.
        val report = Const.NetworkParam.baseParam.deepCopy().apply { addProperty("joinStatus", 0) }
        ServiceCreator.api.serverInfoReport(report)
        assertTrue(BackendStandIn.reports.last().contains("\"joinStatus\":0"))
        assertEquals("success", ServiceCreator.api.getIpJson()!!.status)
    }

    /** Sends [body] through LightInterceptor; [answer] stands for the network and sees what it sent. */
    private fun send(body: String, answer: (Request) -> Response): Response {
        val client = OkHttpClient.Builder().addInterceptor(LightInterceptor())
            .addInterceptor { answer(it.request()) }.build()
        val request = Request.Builder().url("http://127.0.0.1/x").post(body.toRequestBody("application/json".toMediaType())).build()
        return client.newCall(request).execute()
    }

    /**
     * OkHttp needs request, protocol, code and message to build a Response; the message is left
     * empty.
     */
    private fun Request.reply(code: Int, body: ByteArray) = Response.Builder().request(this).protocol(Protocol.HTTP_1_1)
        .code(code).message("").body(body.toResponseBody()).build()

    @Test
    fun sentBodyDecodesToSignAndJsonAndAnswerIsDecoded() {
        var sent = byteArrayOf()
        val answer = LightCry.cry(GZHandler.zipData("{\"ok\":1}".encodeToByteArray()), 2, 1)
        val response = send("{\"a\":1}") { request ->
            sent = Buffer().also { request.body!!.writeTo(it) }.readByteArray()
            // The answer is sent lowercased, so the interceptor's decoding has to accept lowercase
            // input.
            request.reply(200, answer.decodeToString().lowercase().encodeToByteArray())
        }
        val plain = GZHandler.unZipData(LightCry.decry(sent.decodeToString().uppercase().encodeToByteArray(), 2, 1))
        val sign = ContextProvider.sign.encodeToByteArray()
        assertTrue(sign.isNotEmpty())
        // Layout check: byte 0 holds the sign's length n, bytes 1 to n hold the sign, and the rest
        // is the JSON; for a 5-byte sign, the JSON starts at index 6.
        assertEquals(sign.size, plain[0].toInt())
        assertEquals(ContextProvider.sign, plain.copyOfRange(1, sign.size + 1).decodeToString())
        assertEquals("{\"a\":1}", plain.copyOfRange(sign.size + 1, plain.size).decodeToString())
        assertEquals("{\"ok\":1}", response.body!!.string())
    }

    @Test
    fun emptyBodyIsNotSentAndFailedResponseIsNotDecoded() {
        var seen: Request? = null
        send("") { seen = it; it.reply(200, byteArrayOf()) }
        // An empty body is not posted: the request arrives as a GET to localhost instead of a POST
        // to 127.0.0.1.
        assertEquals("GET", seen!!.method)
        assertEquals("localhost", seen!!.url.host)

        val failed = send("{\"a\":1}") { it.reply(500, "oops".encodeToByteArray()) }
        // A 500 keeps its status and its body exactly as received.
        assertEquals(500, failed.code)
        assertEquals("oops", failed.body!!.string())
    }
}
