package com.norneno.data.ws.api

import com.norneno.data.location.ChainConfig
import com.norneno.data.prefs.SessionPrefs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the stored session and the chain and city the client is in. The secondary API serves the
 * build's chain whatever the location, so it gets the build's chain id and no city.
 */
class HeaderInterceptor(private val isSecondary: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // No session header before sign-in, since getSession stays null until one is stored.
        SessionPrefs.getSession()?.let { builder.header(SESSION, it) }
        // header replaces any value the request already set under that name.
        builder.header(CHAIN_ID, ChainConfig.getChainId(isSecondary).toString())
        // A cityId of 0 or below means none is chosen, so the header is left out.
        if (!isSecondary && ChainConfig.cityId > 0) builder.header(CITY_ID, ChainConfig.cityId.toString())
        return chain.proceed(builder.build())
    }

    private companion object {
        const val SESSION = "Session"
        const val CHAIN_ID = "Chain-Id"
        const val CITY_ID = "City-Id"
    }
}
