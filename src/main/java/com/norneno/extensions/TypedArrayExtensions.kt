/*
 * Reads a color attribute as a resource id and returns the default color when the attribute holds
 * no resource reference.
 */
package com.norneno.extensions

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.ColorInt
import androidx.annotation.StyleableRes

fun TypedArray.getFSColor(context: Context, @StyleableRes index: Int, @ColorInt defColor: Int): Int {
    val resId = getResourceId(index, 0)
    return if (resId == 0) defColor else context.getColorCompat(resId)
}
