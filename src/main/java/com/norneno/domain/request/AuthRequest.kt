package com.norneno.domain.request

import android.content.Context
import com.google.gson.JsonObject
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.ClientResponse
import com.norneno.domain.async.AsyncRequest

/** Signs the client in with the JSON body that AuthJsonMapper builds. */
class AuthRequest(context: Context, private val json: JsonObject) : AsyncRequest<ClientResponse>(context) {

    /**
     * This class adds no fields to the body; it only hands the object to signIn.
     */
    override fun createCall(api: API) = api.signIn(json)
}
