package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName

/**
 * Kind of a feedback; status is the value the server uses.
 */
enum class FeedBackType(val status: String) {
    /**
     * The SerializedName and status hold the same text; change them together.
     */
    @SerializedName("positive") POSITIVE("positive"),
    @SerializedName("negative") NEGATIVE("negative")
}
