package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An expand arrow: pointing down when closed, turned up when open.
 */
class ArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun setRotationArrow(open: Boolean) {
        // Sets an absolute angle, so repeated calls with the same value leave it still.
        rotation = if (open) 180f else 0f
    }
}
