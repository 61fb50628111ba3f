/*
 * Shows order history with two row layouts, chosen per order by OrderStatusHelper.isTimeOrder.
 * Each row can be expanded, and which rows are open is kept in a set of order ids that each bind
 * reads back. Holders write to that set from an expand listener set up once when the holder is
 * created. The order-click callback is read only when a row is clicked. The map-click callback is
 * pushed to every row by rebinding the whole list whenever it is assigned.
 */
package com.norneno.presentation.feature.history.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.history.Order
import com.norneno.domain.helper.OrderStatusHelper
import com.norneno.presentation.base.adapter.list.BaseListAdapter
import com.norneno.presentation.feature.history.view.HistoryOrderItemView
import com.norneno.presentation.feature.history.view.HistoryTimeOrderItemView
import ru.NorneNo.SmolenskKafeMishka.R

class HistoryAdapter : BaseListAdapter<Order, RecyclerView.ViewHolder>() {

    /**
     * Created once and passed to time-order rows, so a row can ask the adapter to redraw its own
     * position through notifyItemChanged.
     */
    private val updateItemFunction = ::updateItem
    /**
     * Expand state is kept by order id, so it survives view recycling and follows the order if
     * rows move.
     */
    private val  expandedOrderIds = mutableSetOf<String>()

    /**
     * Assigning it triggers notifyDataSetChanged, so every visible row rebinds and receives the
     * new callback at setMapClickListener.
     */
    var mapClickListener: ((String) -> Unit)? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Read only inside the click lambda built in bind, so it must be assigned before any row is
     * clicked, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var listener: ((Order) -> Unit)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TIME_ORDER -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                        R.layout.list_item_history_order_time, parent, false
                )
                TimeOrderViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_history_order, parent, false
                    )
                OrderViewHolder(itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OrderViewHolder -> holder.bind(getItem(position))
            is TimeOrderViewHolder -> holder.bind(getItem(position))
        }
    }

    private fun updateItem(position: Int) {
        notifyItemChanged(position)
    }

    override fun getItemViewType(position: Int): Int {

        // An order matched by isTimeOrder gets type 1 and the time layout. Any other order gets
        // type 0.
        return if (OrderStatusHelper.isTimeOrder(getItem(position))) {
            VIEW_TYPE_TIME_ORDER
        } else {
            VIEW_TYPE_ORDER
        }
    }

    /**
     * Row views call this when the user expands or collapses a row.
     */
    interface ExpandListener {
        fun onExpandChanged(expanded: Boolean)
    }

    inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val orderItemView = itemView as HistoryOrderItemView

        init {
            // The listener is installed once per holder and looks up the order through
            // adapterPosition at the time of the change, not through the order passed to bind.
            orderItemView.setExpandListener(object : ExpandListener {
                override fun onExpandChanged(expanded: Boolean) {
                    // This records the order the holder shows at the moment of the change.
                    if (expanded) expandedOrderIds.add(getItem(adapterPosition).id)
                    else expandedOrderIds.remove(getItem(adapterPosition).id)
                }
            })
        }

        fun bind(order: Order) {
            orderItemView.bind(order) { listener(order) }
            // This restores the state from the id set on every bind, so a recycled view does not
            // keep the open or closed state of the order it showed before.
            orderItemView.setExpanded(expandedOrderIds.contains(order.id), false)
            orderItemView.setMapClickListener(mapClickListener)
        }
    }

    inner class TimeOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val timeOrderItemView = itemView as HistoryTimeOrderItemView

        init {
            timeOrderItemView.setExpandListener(object : ExpandListener {
                override fun onExpandChanged(expanded: Boolean) {
                    // This shares the same set as OrderViewHolder, so an order keeps its state
                    // even if its row type changes.
                    if (expanded) expandedOrderIds.add(getItem(adapterPosition).id)
                    else expandedOrderIds.remove(getItem(adapterPosition).id)
                }
            })
        }

        fun bind(order: Order) {
            // The position is captured at bind time. It pairs with updateItemFunction so the view
            // can request a redraw of that row.
            timeOrderItemView.bind(order, { listener(order) }, updateItemFunction, adapterPosition)
            timeOrderItemView.setExpanded(expandedOrderIds.contains(order.id), false)
            timeOrderItemView.setMapClickListener(mapClickListener)
        }
    }


    companion object {

        /**
         * Type 0 is also what the else branch of onCreateViewHolder inflates, as the plain order
         * layout.
         */
        private const val VIEW_TYPE_ORDER = 0
        private const val VIEW_TYPE_TIME_ORDER = 1

    }
}
