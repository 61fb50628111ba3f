/*
 * Base fragment that injects its dependencies through the subclass's inject method in onCreate,
 * listens on EventBus only while started, and stops the controller on every stop. Activity
 * launches are wrapped so that a missing target app gives a log entry and a toast instead of an
 * exception. On each resume, stored old locations trigger a restart: the host activity is
 * finished, the controller is reset and LocationActivity is opened.
 */
package com.norneno.presentation.base.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.norneno.data.location.ChainConfig
import com.norneno.data.storage.LocationStorage
import com.norneno.domain.Basket
import com.norneno.domain.Globals
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.logging.ErrorLogger
import com.norneno.events.EventBus
import com.norneno.extensions.showToast
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.feature.locations.activity.LocationActivity
import javax.inject.Inject
import ru.NorneNo.SmolenskKafeMishka.R

abstract class BaseFragment : Fragment() {

    @Inject
    lateinit var norneNoController: NorneNoController

    @Inject
    lateinit var basket: Basket

    /**
     * Returns a non-null Context, or throws IllegalArgumentException when the fragment is not
     * attached; restartApplication passes this to LocationActivity.start.
     */
    override fun getContext(): Context =
        super.getContext() ?: throw IllegalArgumentException("Context must not be null")

    /**
     * Throws when there is no host activity or the host is not a BaseActivity.
     */
    val baseActivity: BaseActivity
        get() = activity as? BaseActivity
                ?: throw IllegalArgumentException("Activity must not be null")

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so norneNoController and basket are set before any
        // later lifecycle callback, including onStop, which calls norneNoController.stop().
        inject((activity?.application as Globals).appComponent)
        super.onCreate(savedInstanceState)
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so bus events reach the fragment only between start
        // and stop.
        EventBus.register(this)
    }

    @CallSuper
    override fun onStop() {
        norneNoController.stop()
        EventBus.unregister(this)
        super.onStop()
    }

    /**
     * Only ActivityNotFoundException is caught, logged and shown as a short toast; any other
     * exception still propagates to the caller.
     */
    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.logException(e)
            showToast(R.string.error_not_found_application, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Handles a failed launch the same way as startActivity; requestCode is passed through
     * unchanged.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.logException(e)
            showToast(R.string.error_not_found_application, Toast.LENGTH_SHORT)
        }
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a fragment returning from the background can also trigger a
        // restart.
        checkOldLocations()
    }

    private fun checkOldLocations() {
        if (LocationStorage.hasOldLocations()) {
            showToast(R.string.error_old_locations, Toast.LENGTH_LONG)
            restartApplication()
        }
    }

    /**
     * Logs the current chain, branch and district ids as an exception so the restart is recorded,
     * then finishes the host, resets the controller and opens LocationActivity.
     */
    protected fun restartApplication() {
        val chainId = ChainConfig.getChainId()
        val branchId = ChainConfig.branchId
        val districtId = ChainConfig.districtId
        ErrorLogger.logException(
                IllegalArgumentException("RestartApplication chainId = $chainId branchId = $branchId districtId = $districtId ")
        )

        baseActivity.finish()
        norneNoController.reset()

        LocationActivity.start(context)
    }

    /**
     * Each subclass injects itself from the application's AppComponent, once per onCreate.
     */
    protected abstract fun inject(component: AppComponent)

}
