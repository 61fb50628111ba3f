/*
 * STAND-IN for the kpermissions library (not served by any registry), under the shrunk names the app
 * calls: it checks the permissions, asks the system for the missing ones and calls the matching listener.
 */
package com.fondesa.kpermissions.request

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** A request of [permissions] from [activity]; `e()` sends it. */
class PermissionRequest internal constructor(
    private val activity: ComponentActivity,
    private val permissions: Array<out String>
) {
    internal val listeners = PermissionListeners()

    private val launcher by lazy {
        activity.activityResultRegistry.register("kpermissions#" + System.identityHashCode(this),
            ActivityResultContracts.RequestMultiplePermissions()) { onResult(it) }
    }

    /** All granted → accepted; one to explain, with a rationale listener → rationale; else asks the system. */
    fun e() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        val rationale = missing.filter { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        val rationaleListener = listeners.rationale
        when {
            missing.isEmpty() -> listeners.accepted?.invoke(permissions)
            rationale.isNotEmpty() && rationaleListener != null ->
                rationaleListener.onRationale(rationale.toTypedArray(), PermissionNonce(this))
            else -> ask()
        }
    }

    internal fun ask() = launcher.launch(arrayOf(*permissions))

    /** A refusal the system would still ask about is denied; any other refusal is permanent. */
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

/** `a` accepted, `b` denied, `c` permanently denied, `a { _, nonce -> }` rationale. */
class PermissionListeners internal constructor() {
    internal var accepted: ((Array<out String>) -> Unit)? = null
    internal var denied: ((Array<out String>) -> Unit)? = null
    internal var permanentlyDenied: ((Array<out String>) -> Unit)? = null
    internal var rationale: RationaleListener? = null

    fun a(listener: (Array<out String>) -> Unit) { accepted = listener }
    fun b(listener: (Array<out String>) -> Unit) { denied = listener }
    fun c(listener: (Array<out String>) -> Unit) { permanentlyDenied = listener }
    fun a(listener: RationaleListener) { rationale = listener }
}

/** A fun interface, not a function type, so that Kotlin tells `a { }` from `a { _, nonce -> }`. */
fun interface RationaleListener {
    fun onRationale(permissions: Array<out String>, nonce: PermissionNonce)
}

/** `a()` asks the system for the permissions. */
class PermissionNonce internal constructor(private val request: PermissionRequest) {
    fun a() = request.ask()
}
