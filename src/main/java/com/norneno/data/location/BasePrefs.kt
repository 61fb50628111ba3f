/*
 * Gives each preferences object typed reads and writes over the SharedPreferences file its
 * subclass names. Objects are stored as JSON made by the API's Gson and read back by class, and
 * writes use apply.
 */
package com.norneno.data.location

import android.content.Context
import android.content.SharedPreferences
import com.norneno.data.ws.api.ApiClient
import com.norneno.domain.Globals

/**
 * Preferences stored under [getPrefsName]; objects are kept as JSON.
 */
abstract class BasePrefs {

    abstract fun getPrefsName(): String

    /**
     * The file is looked up on every access, so Globals.app must be set before any read or write.
     */
    protected val prefs: SharedPreferences
        get() = Globals.app.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun serialize(value: Any?): String = ApiClient.createGson().toJson(value)

    /**
     * A missing key gives null without parsing anything.
     */
    fun <T> getObject(key: String, type: Class<T>): T? =
        getString(key, null)?.let { ApiClient.createGson().fromJson(it, type) }

    /** Clears every stored value. */
    open fun reset() {
        prefs.edit().clear().apply()
    }
}
