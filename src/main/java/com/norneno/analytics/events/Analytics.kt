package com.norneno.analytics.events

/**
 * Stand-in for the analytics service, which is not rebuilt: it records each event by name (with its
 * value, if any) in [events], in the order they were logged.
 */
object Analytics {
    /**
     * Never cleared, so events holds every event since first use, oldest first.
     */
    private val logged = mutableListOf<String>()

    val events: List<String> get() = logged

    fun logOrderStart() = record("order_start")

    fun logPaymentStart() = record("payment_start")

    fun logEncryptedStart() = record("encrypted_start")

    fun logRetry() = record("retry")

    fun logRetryConfirm() = record("retry_confirm")

    /**
     * For example, 450.0 is recorded as "order_price:450.0".
     */
    fun logOrderPrice(sum: Double) = record("order_price:$sum")

    private fun record(event: String) {
        logged.add(event)
    }
}
