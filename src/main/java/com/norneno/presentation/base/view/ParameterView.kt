package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.extensions.accentColor
import com.norneno.extensions.getColorCompatAttr
import com.norneno.extensions.scaleAnimation
import com.norneno.extensions.setVisible
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * A row of a food's parameters by their short names, the chosen one marked; a tap chooses another.
 * Hidden when there is nothing to choose between.
 */
class ParameterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var listener: ((FoodParameter) -> Unit)? = null

    fun setListener(listener: (FoodParameter) -> Unit) {
        this.listener = listener
    }

    /**
     * Shows [parameters] with [chosen] selected; [animate] plays the press animation on it.
     */
    fun setParameters(parameters: List<FoodParameter>, chosen: FoodParameter, animate: Boolean) {
        // Everything is rebuilt on each call, including after a tap, so old views and listeners
        // are dropped.
        removeAllViews()
        // With one parameter or none there is nothing to choose, so the row hides; its views are
        // still built.
        setVisible(parameters.size > 1)
        parameters.forEach { parameter ->
            val view = TextView(context).apply {
                text = parameter.name
                gravity = Gravity.CENTER
                isSelected = parameter == chosen
                setTextColor(if (isSelected) context.accentColor else context.getColorCompatAttr(R.attr.colorMainText))
                setOnClickListener {
                    // Tapping the chosen one does nothing. Another redraws with it chosen before
                    // the listener is told.
                    if (parameter != chosen) {
                        setParameters(parameters, parameter, true)
                        listener?.invoke(parameter)
                    }
                }
            }
            // Zero width with weight 1 shares the row equally, e.g. three options take a third
            // each.
            addView(view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            if (animate && view.isSelected) view.scaleAnimation()
        }
    }
}
