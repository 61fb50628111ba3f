package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.delivery.WorkTime

/** A city: its chain and branch, time zone, pickup points and hours, and delivery districts. */
class City(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("chain_id") val chainId: Int = 0,
    @SerializedName("branch_id") val branchId: Int = 0,
    @SerializedName("time_zone") val timeZone: String? = null,
    @SerializedName("pickup_addresses") val pickupAddresses: List<PickupAddress>? = null,
    /** The hours of the pickup points. */
    @SerializedName("work_time") val workTime: WorkTime? = null,
    @SerializedName("districts") val districts: List<District>? = null,
    /** The Google Pay merchant id of the city's branch. */
    @SerializedName("merchant_id") val merchantId: String? = null,
    /** The Google Pay tokenization gateway and the chain's id at it. */
    @SerializedName("gateway") val gateway: String? = null,
    @SerializedName("gateway_merchant_id") val gatewayMerchantId: String? = null
)
