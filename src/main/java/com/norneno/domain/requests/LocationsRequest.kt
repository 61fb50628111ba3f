package com.norneno.domain.requests

import android.content.Context
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.async.AsyncRequest

/** Loads the chain's countries with their cities and districts; the chain's, so the secondary API. */
class LocationsRequest(context: Context) : AsyncRequest<LocationsResponse>(context) {

    override val isSecondary: Boolean = true

    /**
     * Current time in whole seconds; integer division drops the milliseconds, e.g. 2999 ms gives
     * 2.
     */
    override fun createCall(api: API) = api.getLocations(System.currentTimeMillis() / 1000)
}
