package com.norneno.presentation.base.activity

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norneno.domain.Globals
import com.norneno.domain.async.AsyncManager
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.view.LoadingView

/**
 * The base of every screen: injection before onCreate, the screen's request runner, and the
 * common ways to close it.
 */
abstract class BaseActivity : AppCompatActivity(), LoadingView {

    /** Runs this screen's requests; they are cancelled when the screen is destroyed. */
    val asyncManager: AsyncManager by lazy { AsyncManager(this) }

    /** What drives this screen's loading state. */
    val presenter: LoadingView
        get() = this

    protected abstract fun injectDependencies(appComponent: AppComponent)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so injected fields are set before the framework
        // restores state and fragments.
        injectDependencies((application as Globals).appComponent)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Reading asyncManager here creates it if this screen never used it.
        asyncManager.cancelAll()
        super.onDestroy()
    }

    override fun showLoading() = showProgress()

    override fun hideLoading() = hideProgress()

    /** Screens with a progress view show it here. */
    open fun showProgress() {
    }

    /** Screens with a progress view hide it here. */
    open fun hideProgress() {
    }

    /** Loads the screen anew. */
    open fun reload() {
        // recreate runs onDestroy, so this screen's running requests are cancelled.
        recreate()
    }

    fun closeScreen() {
        finish()
    }

    fun closeWithResult() {
        // The result is set before finish so that the caller receives it.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /** The user has signed in. */
    open fun onAuthorized() {
        closeWithResult()
    }

    fun goBack() {
        // Goes through onBackPressed, so overrides and fragment back-stack handling apply, unlike
        // closeScreen.
        onBackPressed()
    }
}
