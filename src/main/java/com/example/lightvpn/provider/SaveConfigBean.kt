/*
 * Serializes DataSourceProvider.configBean to JSON and writes it to the private config file,
 * ignoring any exception.
 */
package com.example.lightvpn.provider

import android.content.Context
import com.example.lightvpn.Const
import com.google.gson.Gson

//存储成功的bean文件
fun writeConfigBean() {
    try {
        val gson=Gson()
        val config=gson.toJson(DataSourceProvider.configBean)
        val bytes = config.encodeToByteArray()
        // MODE_PRIVATE replaces the file's earlier contents.
        DataSourceProvider.context.openFileOutput(Const.ConfigParam.configTxt, Context.MODE_PRIVATE).use {
            it.flush()
            it.write(bytes)
        }
    } catch (e: Exception) {
    }
}
