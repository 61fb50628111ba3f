package com.norneno.domain.controller

import com.norneno.data.location.ChainConfig
import com.norneno.domain.Globals

/**
 * Controls the state the screens share: the chosen location, the basket and the favourites.
 */
class NorneNoController {

    /**
     * Looked up through Globals.app on each use, so Globals.onCreate must have run first.
     */
    private val component
        get() = Globals.app.appComponent

    /**
     * A screen left the view: the favourites no longer call back into it. A screen that comes back
     * sets its listener again and is called at once with the loaded data.
     */
    fun stop() {
        // Only the listener is cleared; the loaded favourites stay.
        component.favoritesSync.setOnChangedListener(null)
    }

    /** Starts the app over: forgets the chosen location, empties the basket, drops the favourites. */
    fun reset() {
        ChainConfig.reset()
        component.basket.clear()
        component.favoritesSync.reset()
    }
}
