/*
 * Image view that tints its drawable with a MULTIPLY color filter, using the color from the
 * imageColor XML attribute when one is given and the theme's colorIcon otherwise.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import com.norneno.ViewIds
import com.norneno.extensions.getColorCompatAttr
import com.norneno.extensions.getColorCompat
import ru.NorneNo.SmolenskKafeMishka.R

open class BaseImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Resolved from the colorIcon theme attribute only the first time a fallback is needed.
     */
    private val greyColor by lazy { context.getColorCompatAttr(R.attr.colorIcon) }

    init {
        setImageColor(
                attrs?.let { attributeSet ->
                    context.theme.obtainStyledAttributes(
                            attributeSet,
                            ViewIds.Styleable.BaseImageView,
                            0,
                            0
                    ).run {
                        try {
                            // A result of 0 means imageColor was omitted, so the view falls back
                            // to greyColor.
                            val colorId = getResourceId(R.styleable.BaseImageView_imageColor, 0)
                            if (colorId != 0) context.getColorCompat(colorId) else greyColor
                        } finally {
                            // The TypedArray is recycled even when the color lookup throws.
                            recycle()
                        }
                    }
                } ?: greyColor
        )

    }

    /**
     * MULTIPLY scales each channel by the color, so white pixels take the color exactly and black
     * pixels stay black.
     */
    fun setImageColor(@ColorInt color: Int) = setColorFilter(color, PorterDuff.Mode.MULTIPLY)
}
