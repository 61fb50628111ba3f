/*
 * Builds and caches two Retrofit-backed API instances that differ only in the zone chosen for the
 * base URL and in the flag given to the header interceptor. Each getter creates its instance on
 * first use and returns the same one afterwards. clearCache drops both, so the next call rebuilds
 * them with the current zone. Responses go through a Gson instance set up with custom adapters for
 * the project's types.
 */
package com.norneno.data.ws.api

import android.content.Context

import com.norneno.data.location.ChainConfig
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.Image
import com.norneno.data.dto.about.AboutWorkTime
import com.norneno.data.dto.about.SocialNetwork
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.settings.FBSettings
import com.norneno.data.ws.serializers.AboutWorkTimeWeekSerializer
import com.norneno.data.ws.serializers.DateSerializer
import com.norneno.data.ws.serializers.FBSettingsSerializer
import com.norneno.data.ws.serializers.FieldErrorSerializer
import com.norneno.data.ws.serializers.ImageSerializer
import com.norneno.data.ws.serializers.SocialNetworkSerializer
import com.norneno.data.ws.serializers.TimePeriodSerializer
import com.norneno.data.ws.serializers.WorkTimeWeekSerializer

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Null until the first getApi call, and kept until clearCache resets it.
     */
    private var primaryApi: API? = null
    private var secondaryApi: API? = null

    fun clearCache() {
        primaryApi = null
        secondaryApi = null
    }

    fun getApi(context: Context): API {
        if (primaryApi == null)
            primaryApi = createRetrofit(context, false).create(API::class.java)
        return primaryApi as API
    }

    /**
     * Same lazy pattern as getApi, but built with isSecondary = true, which changes the zone name
     * and the interceptor flag.
     */
    fun getSecondaryApi(context: Context): API {
        if (secondaryApi == null) {
            secondaryApi = createRetrofit(context, true).create(API::class.java)
        }
        return secondaryApi as API
    }

    private fun createRetrofit(context: Context, isSecondary: Boolean): Retrofit {
        val converterFactory = GsonConverterFactory.create(createGson())
        val builder = Retrofit.Builder().addConverterFactory(converterFactory)
        val url = String.format("https://%1\$s.api-server.example/api/main/v17/",
                                ChainConfig.getZoneName(isSecondary))
        builder.baseUrl(url)
        builder.client(createHttpClient(context, isSecondary))
        return builder.build()
    }

    /**
     * Public so other code can parse JSON with the same adapters used for network responses.
     */
    fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(WorkTime::class.java, WorkTimeWeekSerializer())
            .registerTypeAdapter(TimePeriod::class.java, TimePeriodSerializer())
            .registerTypeAdapter(AboutWorkTime::class.java, AboutWorkTimeWeekSerializer())
            .registerTypeAdapter(SocialNetwork::class.java, SocialNetworkSerializer())
            .registerTypeAdapter(Image::class.java, ImageSerializer())
            .registerTypeAdapter(Date::class.java, DateSerializer())
            .registerTypeAdapter(FBSettings::class.java, FBSettingsSerializer())
            .registerTypeAdapter(FieldError::class.java, FieldErrorSerializer())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create()
    }

    private fun createHttpClient(context: Context, isSecondary: Boolean): OkHttpClient {
        // newBuilder copies the shared client's settings and shares its connection pool. It then
        // sets connect and read timeouts of 60 000 ms, which is 60 s.
        return HttpClientProvider.getClient().newBuilder()
                .connectTimeout(60L * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(60L * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(HeaderInterceptor(isSecondary))
                .build()
    }
}
