package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName

/** Delivery into a district: its hours, its price and the least order sum. */
class DeliveryInfo(
    @SerializedName("work_time") val workTime: WorkTime? = null,
    @SerializedName("price") val price: Double = 0.0,
    @SerializedName("min_sum") val minSum: Double = 0.0
)
