package com.norneno.data.dto.feedback

import java.util.Date

/**
 * A feedback the client sent, with the firm's answer when there is one.
 */
data class FeedBack(
        val id: String,
        val text: String,
        val date: Date,
        val type: FeedBackType,
        val answer: String? = null
)
