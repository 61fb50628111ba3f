package com.norneno.data.ws.api

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * The one OkHttpClient of the app. When the system property `api.server` names a server (e.g.
 * "http://127.0.0.1:8123/"), every request goes to that server's scheme, host and port with its
 * own path and query; unset, requests go to the host the code names.
 */
object HttpClientProvider {

    /**
     * Built once, on the first getClient call; lazy initialisation is synchronized by default.
     */
    private val instance: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // Read on every request, so a change to the property takes effect at once; a value
                // that cannot be parsed as a URL throws.
                val server = System.getProperty("api.server")?.takeIf { it.isNotEmpty() }?.toHttpUrl()
                if (server == null) chain.proceed(request)
                else chain.proceed(request.newBuilder()
                    .url(request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build())
                    .build())
            }
            .build()
    }

    fun getClient(): OkHttpClient = instance
}
