/*
 * Stand-in for the Google Pay service (play-services-wallet), which no Maven repository here
 * serves. It shows no payment sheet: the sheet answers at once, with [PaymentsClient.token] as the
 * gateway token of the paid card, or cancelled while no token is set (a test's own call sets one).
 */
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject

/**
 * Asks the Google Pay sheet to pay a request; the answer reaches the asking activity's
 * onActivityResult: RESULT_OK with the payment data JSON under [EXTRA_PAYMENT_DATA], or RESULT_CANCELED.
 */
class PaymentsClient(private val activity: Activity) {

    /** Shows the sheet for [request] (a Google Pay API PaymentDataRequest JSON). */
    fun loadPaymentData(request: String, requestCode: Int) {
        val intent = Intent(activity, PaymentSheetActivity::class.java).putExtra(EXTRA_REQUEST, request)
        // This stub starts the sheet itself with a request code; the Google Pay client's
        // loadPaymentData returns a Task instead.
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        const val EXTRA_REQUEST = "payment_data_request"
        const val EXTRA_PAYMENT_DATA = "payment_data"

        /** The token the sheet pays with; null: the user cancels. */
        var token: String? = null
    }
}

/** The sheet: answers the request with the card's token, or cancelled. */
class PaymentSheetActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = PaymentsClient.token
        if (token == null) {
            setResult(RESULT_CANCELED)
        } else {
            val tokenization = JSONObject().put("type", "PAYMENT_GATEWAY").put("token", token)
            val method = JSONObject().put("type", "CARD").put("tokenizationData", tokenization)
            val paymentData = JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0).put("paymentMethodData", method)
            setResult(RESULT_OK, Intent().putExtra(PaymentsClient.EXTRA_PAYMENT_DATA, paymentData.toString()))
        }
        finish()
    }
}
