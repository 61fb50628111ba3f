/*
 * Turns the Facebook settings JSON into FBSettings, accepting several forms of the "enabled" flag
 * and keeping sign-in off whenever there is no app id.
 */
package com.norneno.data.ws.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.norneno.data.dto.settings.FBSettings
import java.lang.reflect.Type

/**
 * Reads the Facebook settings, {"app_id": "…", "enabled": …}; "enabled" comes as a boolean, 0/1
 * or "0"/"1", and sign-in is off without an app id.
 */
class FBSettingsSerializer : JsonDeserializer<FBSettings> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FBSettings {
        if (!json.isJsonObject) throw JsonParseException("Facebook settings are not an object: $json")
        val obj = json.asJsonObject
        // An absent, JSON-null or empty app id becomes null, so the check on the return line
        // treats all three alike.
        val appId = obj.get("app_id")?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotEmpty() }
        val flag = obj.get("enabled")?.takeUnless { it.isJsonNull }?.asJsonPrimitive
        // A number 1 reads as "1", so 1, "1" and "true" in any case mean on; anything else, such
        // as 2 or "yes", means off.
        val enabled = when {
            flag == null -> false
            flag.isBoolean -> flag.asBoolean
            else -> flag.asString == "1" || flag.asString.equals("true", true)
        }
        return FBSettings(appId, enabled && appId != null)
    }
}
