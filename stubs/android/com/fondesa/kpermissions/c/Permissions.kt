/* STAND-IN for kpermissions' entry points (shrunk `c.b`, `c.a`); see request/PermissionRequest.kt. */
package com.fondesa.kpermissions.c

import androidx.activity.ComponentActivity
import com.fondesa.kpermissions.request.PermissionListeners
import com.fondesa.kpermissions.request.PermissionRequest

/** `b.a(activity, permissions…).a()` builds a request. */
object b {
    fun a(activity: ComponentActivity, vararg permissions: String) = Builder(activity, permissions)

    class Builder internal constructor(private val activity: ComponentActivity, private val permissions: Array<out String>) {
        fun a() = PermissionRequest(activity, permissions)
    }
}

/** `a.a(request) { … }` sets the request's listeners. */
object a {
    fun a(request: PermissionRequest, block: PermissionListeners.() -> Unit) = request.listeners.block()
}
