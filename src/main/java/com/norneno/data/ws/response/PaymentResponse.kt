package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.message.MessageSettings
import com.norneno.data.dto.payment.D3S

/**
 * The answer to a payment: the id of the payment for the payments page, or, for a Google Pay
 * token, a 3-D Secure form to fill in or the paid flag.
 */
class PaymentResponse : BaseResponse() {
    /**
     * 0 when the answer has no payment_id.
     */
    @SerializedName("payment_id")
    var paymentId: Int = 0

    /**
     * Null unless a 3-D Secure form has to be filled in.
     */
    @SerializedName("web_payment")
    var webPayment: D3S? = null

    /**
     * False unless the server sends paid as true.
     */
    @SerializedName("paid")
    var isPaid: Boolean = false

    @SerializedName("settings")
    var settings: MessageSettings? = null
}
