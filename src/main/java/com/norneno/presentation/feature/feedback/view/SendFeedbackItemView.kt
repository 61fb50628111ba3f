/*
 * Holds the state of a feedback being written and passes it out on send. onFinishInflate wires the
 * order list and the text listener. The first bind then hands in the host's callbacks, and the
 * second bind fills the list with the orders from the server. A picked order and an attached file
 * stay in fields until clear resets them. The send button's enabled state follows the text and is
 * passed on to the host through onEnabledChanged.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.ws.response.FeedbackOrdersResponse
import com.norneno.domain.utility.DateFormatter
import com.norneno.extensions.bind
import com.norneno.extensions.gone
import com.norneno.extensions.onTextChanged
import com.norneno.extensions.setVisible
import com.norneno.extensions.visible
import com.norneno.presentation.feature.feedback.adapter.OrderFeedbackAdapter
import ru.NorneNo.SmolenskKafeMishka.R
import java.io.File

/**
 * The form that sends a feedback: text, type, an optional file and an optional order chosen from
 * the client's recent orders. Sending is possible once the text is not blank.
 */
class SendFeedbackItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val textInput by bind<EditText>(R.id.send_feedback_text)
    private val typeGroup by bind<RadioGroup>(R.id.send_feedback_type)
    private val fileView by bind<TextView>(R.id.send_feedback_file)
    private val orderView by bind<TextView>(R.id.send_feedback_order)
    private val ordersList by bind<RecyclerView>(R.id.send_feedback_orders)
    private val sendButton by bind<View>(R.id.send_feedback_send)

    private val ordersAdapter = OrderFeedbackAdapter()
    /**
     * Tells the host whenever sending becomes possible or not; it is null until bind, so earlier
     * text changes only update the button.
     */
    private var onEnabledChanged: ((Boolean) -> Unit)? = null
    private var file: File? = null
    private var order: OrderFeedback? = null

    /**
     * Any checked button other than the negative one, and no checked button at all, count as
     * POSITIVE.
     */
    private val type
        get() = if (typeGroup.checkedRadioButtonId == R.id.send_feedback_negative) FeedBackType.NEGATIVE
        else FeedBackType.POSITIVE

    override fun onFinishInflate() {
        super.onFinishInflate()
        ordersList.layoutManager = LinearLayoutManager(context)
        ordersList.adapter = ordersAdapter
        // Choosing an order replaces any earlier choice, and its date is shown so the client sees
        // which order the feedback is about.
        ordersAdapter.onOrderClick = {
            order = it
            orderView.text = context.getString(R.string.feedback_order, DateFormatter().format(it.date))
            orderView.visible()
        }
        textInput.onTextChanged { updateEnabled() }
    }

    fun bind(onEnabledChanged: ((Boolean) -> Unit)?,
             onSend: ((String, FeedBackType, File?, String?) -> Unit)?,
             recyclerView: RecyclerView?) {
        this.onEnabledChanged = onEnabledChanged
        // The text goes out as typed, untrimmed; the order id is null when no order was picked.
        sendButton.setOnClickListener { onSend?.invoke(textInput.text.toString(), type, file, order?.id) }
        // The form is row 0 of the list: when its field takes focus the list scrolls back to it.
        textInput.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) recyclerView?.scrollToPosition(0) }
        // Runs at once, so the host learns the current state without waiting for a text change.
        updateEnabled()
    }

    fun bind(response: FeedbackOrdersResponse) {
        // A null order list is treated as empty, and an empty list is hidden.
        val orders = response.orders.orEmpty()
        ordersAdapter.items = orders
        ordersList.setVisible(orders.isNotEmpty())
    }

    fun attachFile(file: File) {
        this.file = file
        fileView.text = file.name
        fileView.visible()
    }

    fun clear() {
        textInput.setText("")
        // Returns the form to its start: positive type, no file and no order picked.
        typeGroup.check(R.id.send_feedback_positive)
        file = null
        fileView.gone()
        order = null
        orderView.gone()
    }

    private fun updateEnabled() {
        // A text of spaces only keeps sending disabled.
        val enabled = textInput.text.isNotBlank()
        sendButton.isEnabled = enabled
        onEnabledChanged?.invoke(enabled)
    }
}
