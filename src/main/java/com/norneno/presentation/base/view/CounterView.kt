/*
 * A horizontal counter built in code: three TextViews are created and added as children while the
 * fields initialise, taps on the outer two go to the listener, and the caller pushes the count and
 * the zero state back in.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.norneno.extensions.setVisible

/**
 * A count between a decrease and an increase button. At zero only the increase button shows.
 * Children in order: decrease, count, increase.
 */
class CounterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface CounterListener {
        fun onIncrease()
        fun onDecrease()
    }

    /**
     * Property initializers run in declaration order before init, which fixes the child order
     * decrease, count, increase.
     */
    private val decreaseView = button("−")
    private val countView = button("0")
    private val increaseView = button("+")
    private var listener: CounterListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        decreaseView.setOnClickListener { listener?.onDecrease() }
        increaseView.setOnClickListener { listener?.onIncrease() }
    }

    private fun button(text: String) = TextView(context).also {
        it.text = text
        it.gravity = Gravity.CENTER
        // Minimum width is 32 dp, e.g. 64 px at density 2.
        it.minWidth = (32 * resources.displayMetrics.density).toInt()
        addView(it)
    }

    fun setListener(listener: CounterListener) {
        this.listener = listener
    }

    fun setCount(count: Int) {
        countView.text = count.toString()
    }

    /**
     * setCount leaves visibility alone, so the zero state is switched only here.
     */
    fun setZero(zero: Boolean) {
        decreaseView.setVisible(!zero)
        countView.setVisible(!zero)
    }
}
