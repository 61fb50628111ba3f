package com.norneno.data.ws.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.norneno.data.dto.Image
import java.lang.reflect.Type

/**
 * Reads an image, {"landscape": "…", "portrait": "…"} or one URL for both; a missing orientation
 * falls back to the other one.
 */
class ImageSerializer : JsonDeserializer<Image> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Image {
        // A bare URL serves both orientations.
        if (!json.isJsonObject) return Image(json.asString, json.asString)
        val obj = json.asJsonObject
        val landscape = obj.get("landscape")?.takeUnless { it.isJsonNull }?.asString
        val portrait = obj.get("portrait")?.takeUnless { it.isJsonNull }?.asString
        // Each side falls back to the other; both are null only when neither is given.
        return Image(landscape ?: portrait, portrait ?: landscape)
    }
}
