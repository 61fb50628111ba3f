package com.norneno.data.ws.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.norneno.data.dto.about.AboutWorkTime
import java.lang.reflect.Type

/**
 * Reads the hours the about screen shows: an object from day name to free text (e.g.
 * "10:00-22:00" or "closed"), kept Monday first whatever order the server sends.
 */
class AboutWorkTimeWeekSerializer : JsonDeserializer<AboutWorkTime> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AboutWorkTime {
        if (!json.isJsonObject) throw JsonParseException("Work time is not an object: $json")
        // Names are matched after lowercase(); a name missing from DAYS fails the whole parse, and
        // a repeated day keeps its last value.
        val sent = json.asJsonObject.entrySet().associate { (name, value) ->
            (WorkTimeWeekSerializer.DAYS[name.lowercase()] ?: throw JsonParseException("Unknown day: $name")) to
                (if (value.isJsonNull) "" else value.asString)
        }
        val days = LinkedHashMap<Int, String>()
        // Walking DAYS rather than the sent entries gives the order of DAYS; days not sent are
        // left out.
        WorkTimeWeekSerializer.DAYS.values.forEach { day -> sent[day]?.let { days[day] = it } }
        return AboutWorkTime(days)
    }
}
