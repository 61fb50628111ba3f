/*
 * Writes errors and messages to the Android error log under a single tag.
 */
package com.norneno.domain.logging

import android.util.Log

/**
 * Writes errors to the log.
 */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    fun log(error: Throwable) {
        // A throwable without a message is logged under its class name.
        Log.e(TAG, error.message ?: error.javaClass.simpleName, error)
    }

    fun log(message: String) {
        Log.e(TAG, message)
    }

    fun logException(error: Throwable) = log(error)
}
