package com.norneno.domain.request

import android.content.Context
import com.norneno.data.dto.address.Address
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.AddressResponse
import com.norneno.domain.async.AsyncRequest

/** Saves the client's address: a new one when it has no id, otherwise an update of that address. */
class SaveAddressRequest(context: Context, private val address: Address) : AsyncRequest<AddressResponse>(context) {

    /**
     * Whether this creates or updates depends on the address's id, not on anything in this class.
     */
    override fun createCall(api: API) = api.saveAddress(address)
}
