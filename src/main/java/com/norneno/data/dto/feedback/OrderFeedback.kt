package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A recent order that a feedback can be about.
 */
data class OrderFeedback(
        @SerializedName("order_id") val id: String,
        val date: Date
)
