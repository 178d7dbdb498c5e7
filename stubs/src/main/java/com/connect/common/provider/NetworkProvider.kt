// Stand-in for the connect layer's Retrofit provider.
package com.connect.common.provider

import java.net.URI
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkProvider {
    /**
     * The system property connect.rpc.host (such as http://127.0.0.1:8545) replaces the url's
     * scheme, host and port and keeps its path.
     */
    fun createRetrofit(url: String): Retrofit {
        val host = System.getProperty("connect.rpc.host")
        val baseUrl = if (host == null) url else host.trimEnd('/') + URI(url).rawPath
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
