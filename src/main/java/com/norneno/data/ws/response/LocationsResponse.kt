package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.locations.Country

/** The countries of the chain, with their cities and districts. */
class LocationsResponse : BaseResponse() {
    /**
     * Null, not empty, when the answer has no countries.
     */
    @SerializedName("countries")
    var countries: List<Country>? = null
}
