package com.norneno.data.location

import com.norneno.data.dto.settings.RegionalSettings

/**
 * The app settings the server gives: the regional settings are loaded at start.
 */
object SettingsPrefs : BasePrefs() {

    override fun getPrefsName(): String = "settings_pref"

    /**
     * Each read parses the stored JSON again, so changes made to the returned object are not
     * saved.
     */
    var regionalSettings: RegionalSettings?
        get() = getObject("regional_settings", RegionalSettings::class.java)
        set(value) = putString("regional_settings", serialize(value))
}
