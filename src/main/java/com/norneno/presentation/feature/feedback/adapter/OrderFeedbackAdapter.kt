/*
 * Lists past orders that can receive feedback, one row per order showing its formatted date, and
 * reports a tapped row's order through onOrderClick. Each holder remembers the order it last bound
 * so the click handler, installed once, reports the current order.
 */
package com.norneno.presentation.feature.feedback.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.domain.utility.DateFormatter
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.adapter.list.BaseListAdapter
import ru.NorneNo.SmolenskKafeMishka.R

class OrderFeedbackAdapter : BaseListAdapter<OrderFeedback, OrderFeedbackAdapter.OrderFeedbackViewHolder>() {

    var onOrderClick: ((OrderFeedback) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderFeedbackViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_order_feedback,
                parent, false
        )

        return OrderFeedbackViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderFeedbackViewHolder, position: Int) {
        // The row is chosen by position through getItem from the base list adapter.
        holder.bind(getItem(position))
    }

    inner class OrderFeedbackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val dateView = itemView.findViewById<TextView>(R.id.item_order_feedback_date)

        private val divider =
                itemView.findViewById<View>(R.id.item_order_feedback_divider)

        /**
         * Each holder creates its own formatter on first bind.
         */
        private val dateFormat: DateFormatter by lazy { DateFormatter() }

        /**
         * Stays null until the first bind, so a click before that invokes nothing.
         */
        private var order: OrderFeedback? = null

        init {

            itemView.setOnClickListener {

                order?.apply {

                    onOrderClick?.invoke(this)
                }
            }
        }

        /**
         * Hides the divider only on the last row. With five items, position 4 hides it and
         * positions 0 to 3 show it.
         */
        fun bind(orderFeedback: OrderFeedback) {

            order = orderFeedback

            dateView.text = dateFormat.format(orderFeedback.date)

            // у последнего элемента разделитель скрыт
            divider.setVisible(adapterPosition != itemCount - 1)
        }
    }
}
