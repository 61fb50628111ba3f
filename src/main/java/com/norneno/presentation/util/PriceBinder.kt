package com.norneno.presentation.util

import android.animation.ValueAnimator
import com.norneno.presentation.base.view.costView.CostTextView

/**
 * Changes a shown price by counting from the old value to the new one.
 */
object PriceBinder {
    private const val DURATION = 300L

    fun bind(view: CostTextView, cost: Double) {
        val from = view.cost
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION
            addUpdateListener {
                // The last frame has fraction 1, so the view ends on the exact price.
                view.cost = from + (cost - from) * it.animatedFraction
            }
            start()
        }
    }
}
