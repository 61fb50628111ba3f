package com.norneno.domain.payment

import android.app.Activity
import android.content.Intent
import com.google.android.gms.wallet.PaymentsClient
import com.google.gson.JsonObject
import com.norneno.data.location.ChainConfig
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Pays an order with Google Pay: asks the Google Pay sheet for a card token through the payment
 * gateway, and reads the token from the sheet's answer.
 */
object GooglePay {

    /**
     * Returned for a cancelled sheet; callers compare against it, so it must not be taken for a
     * token.
     */
    private const val CANCELLED = "GOOGLE_PAY_CANCELLED"

    /** The order waiting for the sheet's answer. */
    var pendingOrder: JsonObject? = null
        private set

    /**
     * Answers with another request code are ignored by parseResult.
     */
    private var pendingRequestCode: Int? = null

    /**
     * Keeps [order] and shows the sheet for its sum; the answer comes to [activity]'s
     * onActivityResult with [requestCode]. [merchantId] is the chain's Google merchant,
     * [gatewayMerchantId] the chain's merchant at the [gateway] that tokenizes the card.
     */
    fun requestPayment(activity: Activity, merchantId: String, gatewayMerchantId: String, gateway: String,
                       requestCode: Int, order: JsonObject) {
        // Kept before the sheet opens so the order is at hand when the answer arrives.
        pendingOrder = order
        pendingRequestCode = requestCode
        // The card is tokenized for the gateway under the chain's merchant there, not by the app.
        val tokenization = JSONObject()
            .put("type", "PAYMENT_GATEWAY")
            .put("parameters", JSONObject().put("gateway", gateway).put("gatewayMerchantId", gatewayMerchantId))
        val card = JSONObject()
            .put("type", "CARD")
            .put("parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
                .put("allowedCardNetworks", JSONArray(listOf("MASTERCARD", "VISA"))))
            .put("tokenizationSpecification", tokenization)
        // Bonuses reduce the sum, and missing bonuses count as 0, e.g. sum 1000 with bonuses 150 →
        // 850. A missing "sum" throws.
        val toPay = order.get("sum").asDouble - (order.get("bonuses")?.asDouble ?: 0.0)
        val transaction = JSONObject()
            .put("totalPriceStatus", "FINAL")
            .put("totalPrice", String.format(Locale.US, "%.2f", toPay))
            .put("currencyCode", ChainConfig.currencyCode)
        val request = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(card))
            .put("transactionInfo", transaction)
            .put("merchantInfo", JSONObject().put("merchantId", merchantId))
        PaymentsClient(activity).loadPaymentData(request.toString(), requestCode)
    }

    /**
     * The card token of the sheet's answer; "GOOGLE_PAY_CANCELLED" when the user cancelled; null
     * when the answer holds no token or is not the answer to [requestPayment].
     */
    fun parseResult(requestCode: Int, resultCode: Int, data: Intent?): String? {
        // Checked first, so another screen's answer is never read as a payment.
        if (requestCode != pendingRequestCode) return null
        // A cancel is told apart from a failure, which gives null.
        if (resultCode == Activity.RESULT_CANCELED) return CANCELLED
        if (resultCode != Activity.RESULT_OK) return null
        // No payment data in the answer gives null.
        val paymentData = data?.getStringExtra(PaymentsClient.EXTRA_PAYMENT_DATA) ?: return null
        // optString gives "" for a missing token, and that is turned into null.
        return JSONObject(paymentData).optJSONObject("paymentMethodData")
            ?.optJSONObject("tokenizationData")?.optString("token")?.takeIf { it.isNotEmpty() }
    }
}
