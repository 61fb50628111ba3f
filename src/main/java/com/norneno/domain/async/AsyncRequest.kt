package com.norneno.domain.async

import android.content.Context
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.BaseResponse
import retrofit2.Call

/**
 * One request to the server: makes the call of its API method. [isSecondary] requests go through
 * the secondary API.
 */
abstract class AsyncRequest<T : BaseResponse>(protected val context: Context) {

    /**
     * Override as true to route the request through ApiClient.getSecondaryApi.
     */
    open val isSecondary: Boolean = false

    /**
     * Called on the caller's thread each time the request is executed.
     */
    abstract fun createCall(api: API): Call<T>
}
