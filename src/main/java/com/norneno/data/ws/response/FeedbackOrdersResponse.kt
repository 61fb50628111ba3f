package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.feedback.OrderFeedback

/** The orders the client can leave feedback on. */
class FeedbackOrdersResponse(
    @SerializedName("orders") var orders: List<OrderFeedback>? = null
) : BaseResponse()
