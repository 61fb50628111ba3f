package com.norneno.presentation.feature.menu.utils

import android.content.res.Configuration
import com.norneno.domain.Globals
import com.norneno.extensions.ContextUtils
import com.norneno.extensions.ResourceHelper
import ru.NorneNo.SmolenskKafeMishka.R

object ItemWidthCalculator {
    /**
     * Width in px of one menu column. Example: screen 1080, spacing 16, 2 columns gives (1080 - 32
     * - 16) / 2 = 516.
     */
    fun getColumnWidth(): Int {
        val globals = Globals.app
        val columnCount = ContextUtils.getMenuSpanCount(globals)
        // a single column in landscape gives up the width of the horizontal item image
        val haveImageOffset = if (Configuration.ORIENTATION_LANDSCAPE == globals.resources.configuration.orientation && columnCount == 1) {
            -globals.resources
                    .getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
        } else 0

        val rowMarginPx = ResourceHelper.getDimenPixelSize(R.dimen.spacing_big)
        val width = ContextUtils.getScreenWidthPx(globals)
        // Outer margins on both sides plus one gap between neighbours. The division truncates, so
        // leftover pixels are dropped.
        val itemWidth = (width - rowMarginPx * 2 - rowMarginPx * (columnCount - 1)) / columnCount

        // A negative offset shrinks the result by the image size.
        return itemWidth + haveImageOffset
    }
}
