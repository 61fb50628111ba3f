package com.norneno.domain.requests

import android.content.Context
import com.google.gson.JsonObject
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.PaymentResponse
import com.norneno.domain.async.AsyncRequest

/**
 * Places the [order] to be paid online: by card on the payments page, or with the Google Pay token
 * the order carries as "encrypted_data".
 */
class PaymentRequest(context: Context, private val order: JsonObject) : AsyncRequest<PaymentResponse>(context) {

    /**
     * Card or Google Pay is decided by the order's contents; this class only posts it.
     */
    override fun createCall(api: API) = api.sendWebOrder(order)
}
