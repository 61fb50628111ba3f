package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

/** The answer to a sign-in: the session and whether a code was sent to the client. */
class ClientResponse : BaseResponse() {
    @SerializedName("session")
    var session: ClientSession? = null
}

/**
 * The session the server opened: its [id] is sent with later requests. Until the client enters
 * the code, [smsSend] or [callWaiting] says how the code comes.
 */
class ClientSession(
    @SerializedName("id") val id: String? = null,
    @SerializedName("sms_send") val smsSend: Boolean = false,
    @SerializedName("call_waiting") val callWaiting: Boolean = false
) {
    /**
     * Java-style getters beside the properties; both return the same value, false when the key is
     * absent.
     */
    fun isSmsSend(): Boolean = smsSend

    fun isCallWaiting(): Boolean = callWaiting
}
