package com.norneno.domain.async.callbacks

import com.norneno.presentation.base.view.LoadingView

/**
 * Receives the outcome of an asynchronous request: success, error, cancel, and finish after any of
 * them. A loading view, when set, is shown at the start and hidden at the end.
 */
open class AsyncCallback<T> {

    /**
     * The flag passed to AsyncManager.execute must also be true for the loading view to show.
     */
    var showProgress: Boolean = true

    var successListener: ((T) -> Unit)? = null
        private set
    var errorListener: ((Throwable) -> Unit)? = null
        private set
    var cancelListener: (() -> Unit)? = null
        private set
    var finishListener: (() -> Unit)? = null
        private set

    /**
     * Success and error hide this view even if showLoading never ran.
     */
    private var loadingView: LoadingView? = null

    /**
     * Each setter replaces the previous listener; null removes it.
     */
    fun onSuccess(listener: ((T) -> Unit)?) {
        successListener = listener
    }

    fun onError(listener: ((Throwable) -> Unit)?) {
        errorListener = listener
    }

    fun onCancel(listener: (() -> Unit)?) {
        cancelListener = listener
    }

    fun onFinish(listener: (() -> Unit)?) {
        finishListener = listener
    }

    fun setLoadingView(view: LoadingView?) {
        loadingView = view
    }

    open fun notifyStart() {
        if (showProgress) loadingView?.showLoading()
    }

    /**
     * The loading view is hidden before the listeners run. The finish listener always runs last.
     */
    open fun notifySuccess(result: T) {
        loadingView?.hideLoading()
        successListener?.invoke(result)
        finishListener?.invoke()
    }

    /**
     * Same order as success: hide, then the error listener, then finish.
     */
    open fun notifyError(error: Throwable) {
        loadingView?.hideLoading()
        errorListener?.invoke(error)
        finishListener?.invoke()
    }

    /** The screen that cancels is going away, so the loading view is left as it is. */
    open fun notifyCancel() {
        // The loading view is not hidden here.
        cancelListener?.invoke()
        finishListener?.invoke()
    }
}
