package com.norneno.presentation.utils

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Colours of the current theme.
 */
object ThemeColors {

    /**
     * The theme's colorAccent; the app's color_accent when the theme has none.
     */
    @ColorInt
    fun accentColor(context: Context): Int {
        val value = TypedValue()
        // With resolveRefs true, a reference in the theme is followed to its final value.
        return if (context.theme.resolveAttribute(R.attr.colorAccent, value, true)) {
            value.data
        } else {
            // Used only when the theme does not define colorAccent.
            ContextCompat.getColor(context, R.color.color_accent)
        }
    }

    /**
     * A copy of the drawable tinted with the accent colour.
     */
    fun tintDrawable(context: Context, @DrawableRes resId: Int): Drawable {
        // mutate() keeps the tint off other users of the same drawable; the !! throws when resId
        // gives no drawable.
        val drawable = AppCompatResources.getDrawable(context, resId)!!.mutate()
        // SRC_IN keeps the drawable's shape and alpha and replaces its colour.
        drawable.colorFilter = PorterDuffColorFilter(accentColor(context), PorterDuff.Mode.SRC_IN)
        return drawable
    }
}
