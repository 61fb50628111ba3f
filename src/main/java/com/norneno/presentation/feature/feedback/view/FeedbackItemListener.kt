package com.norneno.presentation.feature.feedback.view

import com.norneno.data.dto.feedback.FeedBack

/**
 * Receives taps on the feedback rows.
 */
interface FeedbackItemListener {
    /**
     * Called with the item bound to the tapped row.
     */
    fun onFeedbackClick(feedBack: FeedBack)
}
