package com.norneno.domain.async.callbacks

import android.app.Activity
import com.norneno.domain.error.ErrorHandler

/**
 * An [AsyncCallback] for loading data. Made with an activity, it also hands every error to the
 * [ErrorHandler] of that activity.
 */
open class DataLoader<T>(activity: Activity? = null) : AsyncCallback<T>() {

    /**
     * Made without an activity, errors go only to the listeners.
     */
    private val errorHandler = activity?.let { ErrorHandler(it) }

    fun startLoading() = notifyStart()

    fun onLoaded(result: T) = notifySuccess(result)

    /**
     * This onError delivers an error. The inherited onError with a function sets the listener
     * instead.
     */
    fun onError(error: Throwable) = notifyError(error)

    override fun notifyError(error: Throwable) {
        // The listeners and the finish listener run before the ErrorHandler sees the error.
        super.notifyError(error)
        errorHandler?.handleError(error)
    }
}
