/*
 * Stand-in for the kpermissions library (com.fondesa.kpermissions), which no Maven repository here
 * serves. It keeps the shrunk names the app calls and does the library's work: it checks the
 * permissions, asks the system for the missing ones, and calls the listener that matches the answer.
 */
package com.fondesa.kpermissions.request

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * A request of [permissions] made from [activity]; its listeners are set through `c.a.a(request) { … }`.
 */
class PermissionRequest internal constructor(
    private val activity: ComponentActivity,
    private val permissions: Array<out String>
) {

    internal val listeners = PermissionListeners()

    private val launcher: ActivityResultLauncher<Array<String>> by lazy {
        activity.activityResultRegistry.register(
            "kpermissions#" + System.identityHashCode(this),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { onResult(it) }
    }

    /**
     * Sends the request: all granted → accepted; a missing one the system wants explained, with a
     * rationale listener set → that listener and its nonce; otherwise the system is asked.
     */
    fun e() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            listeners.accepted?.invoke(permissions)
            return
        }
        val rationale = missing.filter { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        val rationaleListener = listeners.rationale
        if (rationale.isNotEmpty() && rationaleListener != null) {
            rationaleListener.onRationale(rationale.toTypedArray(), PermissionNonce(this))
            return
        }
        ask()
    }

    /** Asks the system for the permissions, without the rationale step. */
    internal fun ask() = launcher.launch(arrayOf(*permissions))

    /**
     * Denied ones the system would still ask for are denied; the others are permanently denied.
     */
    private fun onResult(result: Map<String, Boolean>) {
        val denied = permissions.filter { result[it] != true }
        val permanentlyDenied = denied.filter { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        when {
            denied.isEmpty() -> listeners.accepted?.invoke(permissions)
            permanentlyDenied.isNotEmpty() -> listeners.permanentlyDenied?.invoke(permanentlyDenied.toTypedArray())
            else -> listeners.denied?.invoke(denied.toTypedArray())
        }
    }
}

/**
 * The listeners of a request: `a` accepted, `b` denied, `c` permanently denied, and `a` with a
 * nonce for the rationale.
 */
class PermissionListeners internal constructor() {
    internal var accepted: ((Array<out String>) -> Unit)? = null
    internal var denied: ((Array<out String>) -> Unit)? = null
    internal var permanentlyDenied: ((Array<out String>) -> Unit)? = null
    internal var rationale: RationaleListener? = null

    fun a(listener: (Array<out String>) -> Unit) {
        accepted = listener
    }

    fun b(listener: (Array<out String>) -> Unit) {
        denied = listener
    }

    fun c(listener: (Array<out String>) -> Unit) {
        permanentlyDenied = listener
    }

    fun a(listener: RationaleListener) {
        rationale = listener
    }
}

/**
 * The rationale listener. A fun interface rather than a function type, so that Kotlin tells
 * `a { … }` (accepted) from `a { _, nonce -> … }` (rationale).
 */
fun interface RationaleListener {
    fun onRationale(permissions: Array<out String>, nonce: PermissionNonce)
}

/** Handed to the rationale listener: `a()` asks the system for the permissions. */
class PermissionNonce internal constructor(private val request: PermissionRequest) {
    fun a() {
        request.ask()
    }
}
