/*
 * Fills a feedback row from one FeedBack and sends a tap on the row to the listener. Each bind
 * replaces the previous texts and click handler, so a recycled view keeps nothing from its last
 * item.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.domain.utility.DateFormatter
import com.norneno.extensions.bind
import com.norneno.extensions.setVisible
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * A feedback row: date, text and the firm's answer when there is one.
 */
class FeedBackItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val dateView by bind<TextView>(R.id.feedback_item_date)
    private val textView by bind<TextView>(R.id.feedback_item_text)
    private val answerView by bind<TextView>(R.id.feedback_item_answer)

    fun bind(item: FeedBack, listener: FeedbackItemListener?) {
        dateView.text = DateFormatter().format(item.date)
        textView.text = item.text
        answerView.text = item.answer
        // A null or empty answer hides the answer line instead of showing a blank one.
        answerView.setVisible(!item.answer.isNullOrEmpty())
        // With a null listener, the row still takes taps but does nothing.
        setOnClickListener { listener?.onFeedbackClick(item) }
    }
}
