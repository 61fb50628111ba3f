package com.norneno.data.dto.message

import com.google.gson.annotations.SerializedName

/**
 * How the order result message is worded: whether the client is a permanent one, whether the
 * order needs prepayment, and in how many minutes the operator calls.
 */
class MessageSettings(
    @SerializedName("permanent_client") val permanentClient: Boolean = false,
    @SerializedName("prepayment_order") val prepaymentOrder: Boolean = false,
    @SerializedName("minutes") val minutes: Int? = null
)
