/*
 * Shows one history order and lets the client expand it to its lines. bind fills the texts. The
 * expanded state lives in a field shared by setExpanded and the arrow's click, so the adapter can
 * restore a recycled row with setExpanded and is told of each toggle through the expand listener.
 * The class is open so a subclass can show more, as HistoryTimeOrderItemView adds the delivery
 * time.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.transition.TransitionManager
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.norneno.data.dto.history.Order
import com.norneno.domain.utility.DateFormatter
import com.norneno.extensions.bind
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.feature.history.adapter.HistoryAdapter
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * An order of the history: number, date, sum and address; the arrow expands the order's lines.
 * A tap on the address hands it to the map listener.
 */
open class HistoryOrderItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val numberView by bind<TextView>(R.id.history_order_number)
    private val dateView by bind<TextView>(R.id.history_order_date)
    private val sumView by bind<CostTextView>(R.id.history_order_sum)
    private val addressView by bind<TextView>(R.id.history_order_address)
    private val arrowView by bind<ArrowView>(R.id.history_order_expand)
    private val itemsView by bind<TextView>(R.id.history_order_items)

    private var expandListener: HistoryAdapter.ExpandListener? = null
    /**
     * Starts collapsed; only setExpanded changes it.
     */
    private var expanded = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        arrowView.setOnClickListener {
            setExpanded(!expanded, true)
            // Reports the state after the toggle, so true means the row was just opened.
            expandListener?.onExpandChanged(expanded)
        }
    }

    fun setExpandListener(listener: HistoryAdapter.ExpandListener) {
        expandListener = listener
    }

    fun bind(order: Order, onClick: () -> Unit) {
        numberView.text = context.getString(R.string.history_order_number, order.id)
        dateView.text = DateFormatter().format(order.date)
        sumView.cost = order.sum
        addressView.text = order.address
        // A null or empty address hides its line, which also leaves nothing to tap for the map.
        addressView.setVisible(!order.address.isNullOrEmpty())
        // One line per item: an item named "Soup" with a count of 2 gives "Soup × 2".
        itemsView.text = order.items.joinToString("\n") { "${it.name} × ${it.count}" }
        setOnClickListener { onClick() }
    }

    fun setExpanded(expanded: Boolean, animate: Boolean) {
        this.expanded = expanded
        // Animates only the changes made by the next lines; passing false lets a bound row jump
        // straight to its state.
        if (animate) TransitionManager.beginDelayedTransition(this)
        itemsView.setVisible(expanded)
        arrowView.setRotationArrow(expanded)
    }

    fun setMapClickListener(listener: ((String) -> Unit)?) {
        // Passes the address as it is shown; with a null listener the tap does nothing.
        addressView.setOnClickListener { listener?.invoke(addressView.text.toString()) }
    }
}
