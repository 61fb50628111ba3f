package com.norneno.data.ws.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.norneno.data.dto.FieldError
import java.lang.reflect.Type

/**
 * Reads the error data of a new client's missing fields: {"message": "…", "fields": …}, where
 * the fields are an object from name to message, or a list of names that then get the form's
 * message.
 */
class FieldErrorSerializer : JsonDeserializer<FieldError> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FieldError {
        if (!json.isJsonObject) throw JsonParseException("Field error is not an object: $json")
        val obj = json.asJsonObject
        // The message may be null; fields that fall back to it then get an empty text instead.
        val message = obj.get("message")?.takeUnless { it.isJsonNull }?.asString
        val fields = obj.get("fields")
        val byName = when {
            fields == null || fields.isJsonNull -> emptyMap()
            // A list gives every named field the form's message, e.g. ["phone"] with "Fill in" →
            // {"phone": "Fill in"}; a repeated name ends up once.
            fields.isJsonArray -> fields.asJsonArray.associate { it.asString to message.orEmpty() }
            // In an object, a null text also takes the form's message.
            fields.isJsonObject -> fields.asJsonObject.entrySet().associate { (name, text) ->
                name to (if (text.isJsonNull) message.orEmpty() else text.asString)
            }
            else -> throw JsonParseException("Bad fields: $fields")
        }
        return FieldError(message, byName)
    }
}
