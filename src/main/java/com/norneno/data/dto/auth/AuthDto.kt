package com.norneno.data.dto.auth

import java.io.Serializable

/**
 * What the login form collects: the phone, the captcha answer, an optional referral code, the code
 * the client received, and the sign-up fields a new client fills in (by field name).
 */
class AuthDto(
    var phone: String = "",
    var captcha: String? = null,
    var referralCode: String? = null,
    var code: String? = null,
    var fields: HashMap<String, String> = hashMapOf()
) : Serializable
