/*
 * Converts a day's hours between "HH:mm-HH:mm" text and TimePeriod, in minutes since midnight.
 * WorkTimeWeekSerializer also calls the companion's parse and text directly.
 */
package com.norneno.data.ws.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.norneno.data.dto.delivery.TimePeriod
import java.lang.reflect.Type

/**
 * Reads hours of a day, "HH:mm-HH:mm"; an empty text is a closed day. Writes them the same way,
 * so that stored locations read back.
 */
class TimePeriodSerializer : JsonDeserializer<TimePeriod?>, JsonSerializer<TimePeriod> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimePeriod? =
        parse(json.asString)

    override fun serialize(src: TimePeriod, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(text(src))

    companion object {

        fun text(period: TimePeriod) = "${period.startText}-${period.endText}"

        fun parse(text: String): TimePeriod? {
            if (text.isBlank()) return null
            // Splitting on every dash gives two ends for "9:00-18:00". A negative time or an extra
            // dash gives three or more pieces, and the text is rejected.
            val ends = text.split("-").map { it.trim() }
            if (ends.size != 2) throw JsonParseException("Bad period: $text")
            return TimePeriod(minutes(ends[0]), minutes(ends[1]))
        }

        private fun minutes(time: String): Int {
            val parts = time.split(":")
            val hours = parts[0].toIntOrNull()
            val minutes = parts.getOrNull(1)?.toIntOrNull()
            // Both parts must be integers, the minutes within 0..59 and the total within 0..1440.
            // So "24:00" is accepted as 1440, but "24:01" and "25:00" are rejected.
            if (parts.size != 2 || hours == null || minutes == null || minutes !in 0..59 || hours * 60 + minutes !in 0..1440)
                throw JsonParseException("Bad time: $time")
            return hours * 60 + minutes
        }
    }
}
