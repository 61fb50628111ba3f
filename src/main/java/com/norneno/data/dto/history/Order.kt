package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * An order of the client's history. deliveryTime is set for an order placed for a set time.
 */
data class Order(
        val id: String,
        val date: Date,
        val sum: Double,
        val address: String?,
        val items: List<Item>,
        @SerializedName("delivery_time") val deliveryTime: Date? = null
) {
    /** One line of the order. */
    data class Item(val name: String, val count: Int)
}
