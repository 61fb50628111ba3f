/*
 * Shows a feedback screen as one list where row 0 is a form for sending feedback and every later
 * row is a submitted feedback item, shifted down by one from the backing items. The adapter keeps
 * two references that outlive a single bind. One is the attached RecyclerView, handed to the form.
 * The other is the form view itself, so the screen can clear it, fill it from an orders response
 * or attach a file. The send, enabled-change and item callbacks are plain properties, read
 * whenever a row is bound.
 */
package com.norneno.presentation.feature.feedback.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.FeedbackOrdersResponse
import com.norneno.presentation.base.adapter.list.BaseListAdapter
import com.norneno.presentation.feature.feedback.view.FeedBackItemView
import com.norneno.presentation.feature.feedback.view.FeedbackItemListener
import com.norneno.presentation.feature.feedback.view.SendFeedbackItemView
import ru.NorneNo.SmolenskKafeMishka.R
import java.io.File

class FeedbackAdapter : BaseListAdapter<FeedBack, RecyclerView.ViewHolder>() {

    var onEnabledChanged: ((Boolean) -> Unit)? = null
    var itemListener: FeedbackItemListener? = null
    var onSend: ((String, FeedBackType, File?, String?) -> Unit)? = null

    /**
     * Set on attach and cleared on detach, so the form receives null if it is bound while the
     * adapter is not attached.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Holds the form view inflated most recently and stays null until RecyclerView first creates a
     * row of the send type. Until then the three forwarding methods below do nothing.
     */
    var sendItemView: SendFeedbackItemView? = null
        private set

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {

            VIEW_TYPE_SEND_FEEDBACK -> {

                val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.list_item_send_feedback, parent, false
                ) as SendFeedbackItemView

                sendItemView = view

                SendFeedbackViewHolder(
                        view
                )
            }

            else -> {

                val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.list_item_feedback, parent, false
                )

                FeedBackItemViewHolder(
                        view
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {

            is SendFeedbackViewHolder -> holder.bind()

            is FeedBackItemViewHolder ->  {

                // позиция 0 занята формой отправки отзыва
                val index = position - 1
                // With three items, positions 1, 2 and 3 read items[0], items[1] and items[2].
                holder.bind(items[index])
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the form, so an empty list still yields one row.
        return items.size + 1
    }

    /**
     * Only position 0 gets the send type, which matches the minus-one offset applied in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> VIEW_TYPE_SEND_FEEDBACK
            else -> VIEW_TYPE_ITEM
        }
    }

    /**
     * These forwarders act only on the stored form view, and a null reference silently skips the
     * call.
     */
    fun clearSendItem() {

        sendItemView?.clear()
    }

    fun bindSendItem(response: FeedbackOrdersResponse) {

        sendItemView?.bind(response)
    }

    fun attachFile(file: File) {

        sendItemView?.attachFile(file)
    }

    inner class SendFeedbackViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val sendView = view as SendFeedbackItemView

        fun bind() {

            // The callbacks are read at bind time, so replacing them later reaches the form only
            // after the row is bound again.
            sendView.bind(onEnabledChanged, onSend, recyclerView)
        }
    }

    inner class FeedBackItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val feedBackView = view as FeedBackItemView

        fun bind(item: FeedBack) {

            feedBackView.bind(item, itemListener)
        }
    }

    companion object {

        /**
         * The values only need to differ from each other. Any type other than the send type
         * inflates a feedback item row.
         */
        private const val VIEW_TYPE_SEND_FEEDBACK = 1

        private const val VIEW_TYPE_ITEM = 2
    }
}
