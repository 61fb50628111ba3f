package com.norneno.data.storage

import com.norneno.data.location.ChainConfig

/**
 * Checks the location kept in [ChainConfig] against the stored country's lists.
 */
object LocationStorage {

    /**
     * True when a city or district id is stored but the stored country no longer holds it, so the
     * location has to be chosen again. Ids are stored as text, "null" for none.
     */
    fun hasOldLocations(): Boolean {
        val cityId = ChainConfig.getString("KEY_2", null)?.takeUnless { it == "null" }
        val districtId = ChainConfig.getString("KEY_3", null)?.takeUnless { it == "null" }
        // For example, city id "12" stored while ChainConfig.city is null gives true; with neither
        // id stored the result is false.
        return (cityId != null && ChainConfig.city == null) || (districtId != null && ChainConfig.district == null)
    }
}
