package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName

/** A country of the chain with its API zone, money, formats, phone rule and cities. */
class Country(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    /** The API subdomain of the country. */
    @SerializedName("zone") val zone: String? = null,
    @SerializedName("currency") val currency: Currency? = null,
    @SerializedName("bonus_currency") val bonusCurrency: BonusCurrency? = null,
    @SerializedName("format") val format: Format? = null,
    @SerializedName("phone_rule") val phoneRule: PhoneRule? = null,
    @SerializedName("cities") val cityList: List<City>? = null
)

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults for missing keys.
 */
class Currency(
    @SerializedName("code") val code: String? = null,
    @SerializedName("round") val round: Int = 0,
    @SerializedName("text") val currencyText: CurrencyText? = null
)

/**
 * short and symbol are separate texts; either may be null.
 */
class CurrencyText(
    @SerializedName("short") val short: String? = null,
    @SerializedName("symbol") val symbol: String? = null
)

/**
 * Bonus points carry their own text, symbol and round, apart from Currency.
 */
class BonusCurrency(
    @SerializedName("text") val text: String? = null,
    @SerializedName("symbol") val symbol: String? = null,
    @SerializedName("round") val round: Int = 0
)

class Format(
    @SerializedName("date") val date: String? = null,
    @SerializedName("cost") val cost: String? = null
)

/** The phone mask in underscores, e.g. "(___) ___-____", and the regex a number must match. */
class PhoneRule(
    @SerializedName("mask") val mask: String? = null,
    @SerializedName("regular_expression") val regularExpression: String? = null
)
