package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.delivery.DeliveryInfo

/** A delivery district of a city. */
class District(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("delivery_info") val deliveryInfo: DeliveryInfo? = null
)
