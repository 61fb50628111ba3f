/*
 * Keeps one debug switch, whether dialogs are disabled, in its own preferences file; when unset it
 * reads false.
 */
package com.norneno.data.debug

import com.norneno.data.location.BasePrefs

/**
 * Flags for debugging, stored on the device.
 */
object DebugFlags : BasePrefs() {

    override fun getPrefsName(): String = "debug_pref"

    fun isDialogsDisabled(): Boolean = getBoolean("dialogs_disabled", false)

    fun setDialogsDisabled(disabled: Boolean) = putBoolean("dialogs_disabled", disabled)
}
