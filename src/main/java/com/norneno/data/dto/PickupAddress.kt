package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

/** A point of the city where the client can pick an order up. */
class PickupAddress(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("address") val address: String = ""
)
