/*
 * Sends an order whose JSON body the caller has already built; the body goes to sendOrder as it
 * is.
 */
package com.norneno.domain.requests

import android.content.Context
import com.google.gson.JsonObject
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.SendOrderResponse
import com.norneno.domain.async.AsyncRequest

/** Places the [order] (paid on receipt). */
class SendOrderRequest(context: Context, private val order: JsonObject) : AsyncRequest<SendOrderResponse>(context) {

    override fun createCall(api: API) = api.sendOrder(order)
}
