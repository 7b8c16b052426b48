/*
 * Creates, on first use, one shared OkHttpClient and one Apis instance built on it. As a result,
 * every call passes through LightInterceptor before Gson parses the decrypted JSON.
 */
package com.example.lightvpn.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceCreator {

    /** The backend address; the system property lightvpn.baseUrl points it elsewhere. */
    private val baseUrl = System.getProperty("lightvpn.baseUrl") ?: "https://api.vpnbackend.example"

     /**
      * The read, write and connect timeouts are each 60 seconds.
      */
     val httpClient: OkHttpClient by lazy {
         OkHttpClient.Builder()
            .apply {
                readTimeout(60L, TimeUnit.SECONDS)
                writeTimeout(60L, TimeUnit.SECONDS)
                connectTimeout(60L, TimeUnit.SECONDS)
                addInterceptor(LightInterceptor())
            }.build()
    }

    /**
     * The first access also triggers creation of httpClient.
     */
    val api: Apis by lazy {
        Retrofit.Builder()
            .client(httpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(Apis::class.java)
    }
}
