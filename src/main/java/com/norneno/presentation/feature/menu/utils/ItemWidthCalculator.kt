/*
 * Gives the pixel width of one menu item column from the screen width, the span count and a
 * spacing dimension.
 */
package com.norneno.presentation.feature.menu.utils

import android.content.res.Configuration
import com.norneno.domain.Globals
import com.norneno.extensions.dimenPixelSize
import com.norneno.extensions.getMenuSpanCount
import com.norneno.extensions.screenWidthPx
import ru.NorneNo.SmolenskKafeMishka.R

object ItemWidthCalculator {
    fun getColumnWidth(): Int {
        val globals = Globals.app
        val columnCount = globals.getMenuSpanCount()
        // a single column in landscape gives up the width of the horizontal item image
        val imageOffset = if (Configuration.ORIENTATION_LANDSCAPE == globals.resources.configuration.orientation && columnCount == 1) {
            -globals.resources
                    .getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
        } else 0

        val rowMarginPx = R.dimen.spacing_big.dimenPixelSize
        val width = globals.screenWidthPx
        // Spacing is taken once per screen edge and once between each pair of columns, and the
        // rest is split with integer division; for a 1080 px screen, 16 px spacing and 2 columns:
        // (1080 - 32 - 16) / 2 = 516.
        val itemWidth = (width - rowMarginPx * 2 - rowMarginPx * (columnCount - 1)) / columnCount

        return itemWidth + imageOffset
    }
}
