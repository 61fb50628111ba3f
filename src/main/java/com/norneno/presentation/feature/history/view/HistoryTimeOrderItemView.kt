package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.norneno.data.dto.history.Order
import com.norneno.domain.utility.DateFormatter
import com.norneno.extensions.bind
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * An order placed for a set time: shows that time, and when it comes asks for its row to be
 * rebound (the order is then an ordinary one, see OrderStatusHelper).
 */
class HistoryTimeOrderItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : HistoryOrderItemView(context, attrs) {

    private val timeView by bind<TextView>(R.id.history_order_time)
    private var timeUp: Runnable? = null

    fun bind(order: Order, onClick: () -> Unit, update: (Int) -> Unit, position: Int) {
        bind(order, onClick)
        // Without a delivery time, the order is shown as an ordinary one.
        val time = order.deliveryTime ?: return
        timeView.text = context.getString(R.string.history_order_time, DateFormatter().format(time))
        // A recycled view drops the wait of the order it showed before.
        removeCallbacks(timeUp)
        // The delay is the time left until delivery; for example, a delivery 90 s from now waits
        // 90 000 ms. A time already past gives a negative delay, which runs at once.
        timeUp = Runnable { update(position) }.also { postDelayed(it, time.time - System.currentTimeMillis()) }
    }
}
