/*
 * Turns every non-GET request body into a signed envelope, zips it with GZHandler and encrypts it
 * with LightCry in DES-CBC hex mode. On successful responses it reverses these steps, so
 * Retrofit's converters see plain JSON in both directions.
 */
package com.example.lightvpn.network

import com.example.lightvpn.network.util.GZHandler
import com.example.lightvpn.provider.ContextProvider
import com.module.lightcry.LightCry
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

class LightInterceptor : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val originalRequest = chain.request()
            // GET requests are rebuilt as GET and forwarded as is, so the ip-api lookup is never
            // encrypted.
            if (originalRequest.method.equals("get", true)) {
                return chain.proceed(originalRequest.newBuilder().get().build())
            }
            val originalBuffer = Buffer()
            originalRequest.body?.writeTo(originalBuffer)
            val bytes = originalBuffer.readByteArray()
            if (bytes.isEmpty()) {
                return chain.proceed(chain.request().newBuilder().url("http://localhost").get().build())
            }

            // Payload layout: [sign length][sign bytes][original body]
            val signBytes = ContextProvider.sign.encodeToByteArray()
            // Only the low 8 bits of the sign length fit in the first byte. For example, a 10-byte
            // sign and a 50-byte body give a 61-byte payload whose first byte is 10.
            val payload = ByteArray(bytes.size + signBytes.size + 1)
            payload[0] = signBytes.size.toByte()
            signBytes.copyInto(payload, 1)
            bytes.copyInto(payload, signBytes.size + 1)
            val encryptedData = LightCry.cry(GZHandler.zipData(payload), LightCry.MODE_DES_CBC, LightCry.MODE_HEX)
            val originBuilder = originalRequest.newBuilder()
            originBuilder.addHeader("Content-Type", "application/octet-stream")
            originBuilder.post(encryptedData.toRequestBody(originalRequest.body?.contentType(), 0, encryptedData.size))
            val resp = chain.proceed(originBuilder.build())
            // Failed or bodiless responses are returned without decryption.
            if (!resp.isSuccessful || resp.body == null) {
                return resp
            }
            val respBody = resp.body!!.bytes()
            if (respBody.isEmpty()) {
                return resp
            }
            // The hex text is upper-cased before decryption, and the result is then unzipped.
            val respResultBody = GZHandler.unZipData(LightCry.decry(respBody.decodeToString().uppercase().encodeToByteArray(), LightCry.MODE_DES_CBC, LightCry.MODE_HEX))
            // The consumed body is replaced by the decrypted bytes, keeping the server's content
            // type.
            return resp.newBuilder().body(ResponseBody.create(resp.body!!.contentType(), respResultBody)).build()
        } catch (e: IOException) {
            e.printStackTrace()
            return chain.proceed(chain.request().newBuilder().url("http://localhost").get().build())
        }
    }
}
