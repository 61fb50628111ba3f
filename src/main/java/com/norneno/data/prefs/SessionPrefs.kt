package com.norneno.data.prefs

import com.norneno.data.location.BasePrefs

/**
 * The session the server gave at sign-in; sent with every request.
 */
object SessionPrefs : BasePrefs() {

    override fun getPrefsName(): String = "session_pref"

    fun getSession(): String? = getString("session", null)

    /**
     * Passing null removes the key; getSession then returns null.
     */
    fun setSession(session: String?) = putString("session", session)
}
