package com.norneno.domain.commands

import android.content.Context
import com.google.gson.JsonObject
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.FavoritesUpdateResponse
import com.norneno.domain.async.AsyncRequest

/**
 * Sends the favourites added and deleted since the last load; [body] is built by FavoritesSyncer.
 */
class FavoritesUpdateRequest(context: Context, private val body: JsonObject) :
    AsyncRequest<FavoritesUpdateResponse>(context) {
    /**
     * Every call sends this same body; a new change set needs a new request.
     */
    override fun createCall(api: API) = api.updateFavoriteItems(body)
}
