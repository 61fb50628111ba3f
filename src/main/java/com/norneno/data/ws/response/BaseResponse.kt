package com.norneno.data.ws.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * What every answer of the server carries besides its data: an error code (0 when none), its
 * message and details, and the status of the operation.
 */
open class BaseResponse {
    /**
     * Missing keys keep 0 or null; isFailed depends only on status, never on errorCode.
     */
    @SerializedName("error_code")
    var errorCode: Int = 0

    @SerializedName("error_message")
    var errorMessage: String? = null

    @SerializedName("error_data")
    var errorData: JsonObject? = null

    @SerializedName("status")
    var status: String? = null

    /** The server took the request but the operation failed. */
    val isFailed: Boolean
        get() = status == "failed"
}
