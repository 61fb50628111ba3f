package com.norneno.domain.device

import com.norneno.domain.Globals

/**
 * Tells a tablet from a phone by the app's resources: a smallest width of 600dp or more is a tablet.
 */
object TabletDetector {

    val isTablet: Boolean
        get() = Globals.app.resources.configuration.smallestScreenWidthDp >= 600
}
