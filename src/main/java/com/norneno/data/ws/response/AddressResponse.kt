package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

/** The answer to an address save or delete: the id of the address. */
class AddressResponse : BaseResponse() {
    /**
     * Stays null when the answer has no address_id.
     */
    @SerializedName("address_id")
    var addressId: Int? = null
}
