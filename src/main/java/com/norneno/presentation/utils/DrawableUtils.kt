package com.norneno.presentation.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.norneno.extensions.getColorCompatAttr
import com.norneno.extensions.getDimensionPixel
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Drawables built in code.
 */
object DrawableUtils {

    /**
     * The frame of the app's dialogs: the theme background with rounded corners.
     */
    fun dialogBackground(context: Context): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // The spacing_big dimension in whole pixels is used as the radius of all four corners.
        cornerRadius = context.getDimensionPixel(R.dimen.spacing_big).toFloat()
        setColor(context.getColorCompatAttr(R.attr.colorBackground))
    }
}
