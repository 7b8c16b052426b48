/*
 * Compresses and decompresses whole byte arrays in memory with gzip, so the output of zipData can
 * be fed back to unZipData to recover the original bytes.
 */
package com.example.lightvpn.network.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object GZHandler {
    fun zipData(data: ByteArray): ByteArray {
        ByteArrayOutputStream().use {
            val zipOutputStream = GZIPOutputStream(it)
            zipOutputStream.write(data)
            // Closing the gzip stream finishes the compressed data and writes its trailer; reading
            // the buffer before this would give truncated output.
            zipOutputStream.close()
            return it.toByteArray()
        }
    }

    fun unZipData(data: ByteArray): ByteArray {
        ByteArrayOutputStream().use {
            val zipInputStream = GZIPInputStream(ByteArrayInputStream(data))
            zipInputStream.use { input -> input.copyTo(it) }
            return it.toByteArray()
        }
    }
}
