package com.norneno.data.dto

import java.io.Serializable

/**
 * The fields a new client still has to fill in: [fields] maps each field's name to the server's
 * message for it; [message] is the server's message for the whole form.
 */
class FieldError(
    val message: String? = null,
    val fields: Map<String, String> = emptyMap()
) : Serializable
