/*
 * Text view that can force its text color to the theme accent color. When the textMode attribute
 * is 0 (PRIMARY), both setTextColor overloads replace any requested color with the accent. The
 * mode is read from XML attributes in the constructors and again from each text appearance style,
 * and textRes sets the text from a string resource. A disabled view is drawn at 40% alpha.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.norneno.ViewIds
import com.norneno.extensions.getStringRes
import com.norneno.extensions.accentColor
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Класс-обертка AppCompatTextView.
 * Позволяет окрашивать текст в основной цвет текущей темы через атрибут стиля.
 * Если передан параметр text в формате R.string.resource_id, устанавливает его как текст.
 */
open class BaseTextView : AppCompatTextView {

    /**
     * Stays null with the one-argument constructor; setTextColor treats null the same as NONE.
     */
    private var textMode: TextMode? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // Without attributes the mode is NONE and the text is left unchanged.
        textMode = if (attrs == null) TextMode.NONE else {
            val typedArray: TypedArray = context.theme.obtainStyledAttributes(
                attrs,
                ViewIds.Styleable.BaseTextView,
                0,
                0
            )

            val textId: Int
            val textMode: Int
            // Values are read into locals so the TypedArray is recycled even if a read throws.
            try {
                // -1 marks a mode that was not set.
                textId = typedArray.getResourceId(R.styleable.BaseTextView_textRes, 0)
                textMode = typedArray.getInt(R.styleable.BaseTextView_textMode, -1)
            } finally {
                typedArray.recycle()
            }

            if (textId != 0) {
                // The layout editor uses plain getString; at run time the getStringRes extension
                // is used.
                text = if (isInEditMode) context.getString(textId) else getStringRes(
                    textId
                )
            }

            // Only 0 maps to PRIMARY; -1 (unset) and any other value map to NONE.
            when (textMode) {
                0 -> TextMode.PRIMARY
                else -> TextMode.NONE
            }
        }

        // This runs after textMode is assigned, so the setTextColor override sees PRIMARY and
        // applies the accent.
        if (textMode == TextMode.PRIMARY) {
            setTextColor(context.accentColor)
        }
    }

    /**
     * Routes to the two-argument overload so both entry points update textMode.
     */
    override fun setTextAppearance(resId: Int) {
        setTextAppearance(context, resId)
    }

    override fun setTextAppearance(context: Context, resId: Int) {
        val typedArray = context.obtainStyledAttributes(resId, ViewIds.Styleable.BaseTextView)

        // The style's mode replaces the current one, so a style without textMode switches a
        // PRIMARY view to NONE.
        textMode = when (typedArray.getInt(R.styleable.BaseTextView_textMode, -1)) {
            0 -> TextMode.PRIMARY
            else -> TextMode.NONE
        }

        typedArray.recycle()
        // Re-applies the current default color so the new mode takes effect at once, becoming the
        // accent under PRIMARY.
        setTextColor(textColors?.defaultColor ?: Color.BLACK)

        super.setTextAppearance(context, resId)
    }

    /**
     * Both overloads are final, so subclasses cannot bypass the accent substitution.
     */
    final override fun setTextColor(color: Int) {
        super.setTextColor(
            if (textMode == TextMode.PRIMARY) context.accentColor else color
        )
    }

    final override fun setTextColor(colors: ColorStateList?) {
        if (textMode == TextMode.PRIMARY) {
            super.setTextColor(ColorStateList.valueOf(context.accentColor))
        } else {
            super.setTextColor(colors)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Enabled gives alpha 1.0 and disabled gives 0.4.
        alpha = if (enabled) 1.0f else 0.4f
    }

    enum class TextMode {
        PRIMARY,
        NONE
    }
}
