package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.norneno.ViewIds
import com.norneno.domain.logging.ErrorLogger
import com.norneno.extensions.getStringRes
import com.norneno.extensions.accentColor
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Класс-обертка EditText.
 * Если передан параметр hint в формате R.string.resource_id, устанавливает его как подсказку для поля ввода.
 */
class BaseEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    init {
        attrs?.apply {
            val typedArray: TypedArray = context.theme.obtainStyledAttributes(
                attrs,
                ViewIds.Styleable.BaseEditText,
                0,
                0
            )

            // 0 means the hint attribute was not set, so the XML hint is kept.
            val hintId: Int = typedArray.getResourceId(R.styleable.BaseEditText_hintRes, 0)

            if (hintId != 0) {
                // The layout editor preview reads the string straight from the context rather than
                // through ResourceHelper.
                hint = if (isInEditMode) context.getString(hintId) else getStringRes(
                    hintId
                )
            }
            typedArray.recycle()
        }

        // Runs even without attributes; failures while tinting the cursor are logged and ignored
        // so inflation still succeeds.
        setCursorDrawableColor(context.accentColor)
    }

    /**
     * Устанавливает цвет курсора
     * @param color Цвет
     */
    private fun setCursorDrawableColor(color: Int) {
        try {
            EditTextTint.setCursorColor(this, color)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }
}
