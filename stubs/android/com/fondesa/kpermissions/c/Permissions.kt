/*
 * Stand-in for the kpermissions library's builder and listener entry points (shrunk names `c.b` and
 * `c.a`), see request/PermissionRequest.kt.
 */
package com.fondesa.kpermissions.c

import androidx.activity.ComponentActivity
import com.fondesa.kpermissions.request.PermissionListeners
import com.fondesa.kpermissions.request.PermissionRequest

/** `b.a(activity, permissions…)` starts a request builder. */
object b {
    fun a(activity: ComponentActivity, vararg permissions: String) = PermissionRequestBuilder(activity, permissions)
}

/** Builds the request: `a()`. */
class PermissionRequestBuilder internal constructor(
    private val activity: ComponentActivity,
    private val permissions: Array<out String>
) {
    fun a() = PermissionRequest(activity, permissions)
}

/** `a.a(request) { … }` sets the request's listeners. */
object a {
    fun a(request: PermissionRequest, block: PermissionListeners.() -> Unit) {
        request.listeners.block()
    }
}
