/*
 * Turns the server's date strings into Date values for Gson, parsed with a US locale in the
 * device's default time zone.
 */
package com.norneno.data.ws.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Reads the server's dates, "yyyy-MM-dd HH:mm:ss"; an empty text is no date. */
class DateSerializer : JsonDeserializer<Date?> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
        val text = json.asString
        // An empty string gives null instead of a parse error.
        if (text.isEmpty()) return null
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text)
        } catch (e: ParseException) {
            // Wrapping the error makes a malformed date fail the whole Gson parse.
            throw JsonParseException("Bad date: $text", e)
        }
    }
}
