package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The pages the payment page goes back to after a [success] or a [failure]. */
class UrlBack(
    @SerializedName("success") val success: String = "",
    @SerializedName("failure") val failure: String = ""
) : Serializable
