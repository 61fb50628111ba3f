package com.norneno.presentation.base.view

/**
 * A view that shows that something is loading.
 */
interface LoadingView {
    /**
     * BaseActivity maps these to showProgress and hideProgress.
     */
    fun showLoading()
    fun hideLoading()
}
