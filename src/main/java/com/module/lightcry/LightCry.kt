/*
 * Loads the native lightcry library the first time the object is used and exposes its byte-array
 * functions, which take integer mode arguments; MODE_HEX and MODE_DES_CBC name two such values.
 */
package com.module.lightcry

import android.content.Context

object LightCry {
    const val MODE_HEX = 1
    const val MODE_DES_CBC = 2

    init {
        System.loadLibrary("lightcry")
    }

    external fun cry(byteArray: ByteArray, cryMode: Int, codeMode: Int): ByteArray

    external fun cryFile(byteArray: ByteArray, cryMode: Int, codeMode: Int): ByteArray

    external fun decry(byteArray: ByteArray, cryMode: Int, codeMode: Int): ByteArray
    external fun init(context: Context): String
}
