package com.norneno.domain.mapper

import com.google.gson.JsonObject
import com.norneno.data.dto.auth.AuthDto

/**
 * Turns the sign-in data into the JSON body of the sign-in request; absent values are left out.
 */
object AuthJsonMapper {

    /**
     * Null captcha, referral code and code are left out, not sent as JSON null.
     */
    fun toJson(dto: AuthDto): JsonObject = JsonObject().apply {
        addProperty("action", "sign_in")
        addProperty("phone", dto.phone)
        dto.captcha?.let { addProperty("captcha", it) }
        dto.referralCode?.let { addProperty("referral_code", it) }
        dto.code?.let { addProperty("code", it) }
        // "fields" is sent only when it has entries.
        if (dto.fields.isNotEmpty()) {
            add("fields", JsonObject().apply { dto.fields.forEach { (name, value) -> addProperty(name, value) } })
        }
    }
}
