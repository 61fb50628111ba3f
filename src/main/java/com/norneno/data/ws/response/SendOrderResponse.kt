package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.message.MessageSettings

/** The answer to an order: how the result message is worded. */
class SendOrderResponse : BaseResponse() {
    /**
     * Null when absent, not a MessageSettings with default values.
     */
    @SerializedName("settings")
    var settings: MessageSettings? = null
}
