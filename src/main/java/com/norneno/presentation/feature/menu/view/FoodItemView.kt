package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A food row of the menu list.
 */
class FoodItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * How the menu screen asks the food rows to be shown.
     */
    class Model
}
