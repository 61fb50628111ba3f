package com.norneno.domain.commands

import android.content.Context
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.FavoriteItemsResponse
import com.norneno.domain.async.AsyncRequest

/**
 * Loads the ids of the session's favourite foods.
 */
class FavoriteRequest(context: Context) : AsyncRequest<FavoriteItemsResponse>(context) {
    /**
     * A new call is made each time, so the one instance AppComponent gives FavoritesSyncer serves
     * every load.
     */
    override fun createCall(api: API) = api.getFavoriteItems()
}
