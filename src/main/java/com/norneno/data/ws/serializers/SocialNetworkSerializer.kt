package com.norneno.data.ws.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.norneno.data.dto.about.SocialNetwork
import java.lang.reflect.Type
import java.net.URI

/**
 * Reads a social network page, {"type": "vk", "url": "…"} or only its URL; without a type, it is
 * the URL's host name without "www." and the domain ending ("vk.com" → "vk").
 */
class SocialNetworkSerializer : JsonDeserializer<SocialNetwork> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SocialNetwork {
        val url: String
        var type: String? = null
        if (json.isJsonObject) {
            val obj = json.asJsonObject
            // An object must carry a url; only the type is optional.
            url = obj.get("url")?.takeUnless { it.isJsonNull }?.asString ?: throw JsonParseException("No url: $json")
            type = obj.get("type")?.takeUnless { it.isJsonNull }?.asString
        } else {
            url = json.asString
        }
        // A URL that cannot be parsed, or has no host, gives a null host and so an empty type.
        val host = try { URI(url).host } catch (e: Exception) { null }
        return SocialNetwork((type ?: host?.removePrefix("www.")?.substringBefore('.') ?: "").lowercase(), url)
    }
}
