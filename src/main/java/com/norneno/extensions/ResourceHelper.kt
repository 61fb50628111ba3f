/*
 * Resource helpers that resolve string ids through StringResolver and integer and dimension ids
 * through the Globals.app resources, so callers need no Context.
 */
package com.norneno.extensions

import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import com.norneno.domain.Globals
import com.norneno.domain.helpers.StringResolver

/**
 * Gives the package name, the simple class name when there is no package, or the empty string for
 * a null receiver.
 */
fun Any?.getClassTag(): String = this?.let { instance ->
    instance.javaClass.`package`?.name ?: "${instance::class.simpleName}"
} ?: ""

@Suppress("unused")
fun @receiver:StringRes Int.getStringRes(): String {
    return StringResolver.resolve(this)
}

/** Same as [Int.getStringRes], for callers that pass the id as an argument. */
@JvmName("getStringResOf")
fun getStringRes(@StringRes id: Int): String = id.getStringRes()

@Suppress("unused")
val @receiver:IntegerRes Int.integerRes: Int
    get() = Globals.app.resources.getInteger(this)

@Suppress("unused")
val @receiver:DimenRes Int.dimenPixelSize: Int
    get() = Globals.app.resources.getDimensionPixelSize(this)
