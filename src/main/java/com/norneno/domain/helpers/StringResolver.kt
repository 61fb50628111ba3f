package com.norneno.domain.helpers

import androidx.annotation.StringRes
import com.norneno.domain.Globals

/**
 * Resolves string resources without a Context, through the application.
 */
object StringResolver {
    /**
     * Works only after Globals.onCreate, and follows the application's current resources.
     */
    fun resolve(@StringRes id: Int): String = Globals.app.getString(id)
}
