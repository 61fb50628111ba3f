package com.norneno.data.ws.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTime
import java.lang.reflect.Type
import java.util.Calendar

/**
 * Reads the hours of a week: an object from day name ("monday" … "sunday") to "HH:mm-HH:mm".
 * A missing or empty day is closed. Writes the same form, so that stored locations read back.
 */
class WorkTimeWeekSerializer : JsonDeserializer<WorkTime>, JsonSerializer<WorkTime> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): WorkTime {
        if (!json.isJsonObject) throw JsonParseException("Work time is not an object: $json")
        // Keys are Calendar day constants, so periodOf can be asked with Calendar.DAY_OF_WEEK
        // directly.
        val days = mutableMapOf<Int, TimePeriod>()
        json.asJsonObject.entrySet().forEach { (name, value) ->
            val day = DAYS[name.lowercase()] ?: throw JsonParseException("Unknown day: $name")
            // A null or blank value leaves the day out, which reads as closed.
            if (!value.isJsonNull) TimePeriodSerializer.parse(value.asString)?.let { days[day] = it }
        }
        return WorkTime(days)
    }

    override fun serialize(src: WorkTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            // Days are written Monday first, in DAYS order. Closed days are left out, and
            // deserialize reads a missing day as closed, so a stored week reads back the same.
            DAYS.forEach { (name, day) -> src.periodOf(day)?.let { addProperty(name, TimePeriodSerializer.text(it)) } }
        }

    /**
     * DAYS serves both directions: names read in any case, and are always written lowercase.
     */
    companion object {
        /** Day names to Calendar days, Monday first. */
        val DAYS = linkedMapOf(
            "monday" to Calendar.MONDAY, "tuesday" to Calendar.TUESDAY, "wednesday" to Calendar.WEDNESDAY,
            "thursday" to Calendar.THURSDAY, "friday" to Calendar.FRIDAY, "saturday" to Calendar.SATURDAY,
            "sunday" to Calendar.SUNDAY
        )
    }
}
