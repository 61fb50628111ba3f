package com.norneno.domain.device

import com.norneno.domain.Globals

/** A smallest width of 600dp or more is a tablet. */
object TabletDetector {
    /**
     * Read on each access, so it follows configuration changes.
     */
    val isTablet: Boolean
        get() = Globals.app.resources.configuration.smallestScreenWidthDp >= 600
}
