/*
 * Defines one exception per meaning of a server error. serverException maps a numeric error code,
 * with its message and details object, to one of them, and AsyncManager hands the result to
 * callbacks as an error.
 */
package com.norneno.domain.exception

import com.google.gson.JsonObject
import com.norneno.data.dto.FieldError

/** The request did not reach the server. */
class NoInternetException(cause: Throwable? = null) : Exception(cause)

/** The session was refused: sign in again. */
class SessionException(message: String? = null) : Exception(message)

/** The server knows no such session. */
class SessionNotFountException(message: String? = null) : Exception(message)

/** The device is blocked for [blockTime] minutes; [phone] is the number to call. */
class DeviceBlockedException(private val blockTime: String?, private val phone: String?) : Exception() {
    fun blockTime() = blockTime
    fun phone() = phone
}

/**
 * These exceptions carry only the server's message, which may be null.
 */
class ChainNotWorkException(message: String? = null) : Exception(message)
class DebugErrorException(message: String? = null) : Exception(message)
class DeprecatedApiException(message: String? = null) : Exception(message)
class FindItemException(message: String? = null) : Exception(message)
class FindLocationException(message: String? = null) : Exception(message)
class ClientNoFoundException(message: String? = null) : Exception(message)
class InfoDeliveryException(message: String? = null) : Exception(message)
class CartNotArrayException(message: String? = null) : Exception(message)
class WorkTimeException(message: String? = null) : Exception(message)
class ConnectionException(message: String? = null) : Exception(message)
class LimitIntervalException(message: String? = null) : Exception(message)
class FindOrderInLastDaysException(message: String? = null) : Exception(message)

/** [foodName] was ordered [orderedCount] times, but only [stockCount] are left. */
class FoodNotStockException(
    private val foodName: String?,
    private val orderedCount: Int,
    private val stockCount: Int
) : Exception(foodName) {
    fun foodName() = foodName
    fun orderedCount() = orderedCount
    fun stockCount() = stockCount
}

class EmptyFoodException(message: String? = null) : Exception(message)
class IncorrectPhoneException(message: String? = null) : Exception(message)
class WrongCaptchaException(message: String? = null) : Exception(message)
class InitCaptchaException(message: String? = null) : Exception(message)
class ReferralCodeNotFountException(message: String? = null) : Exception(message)
class ReferralCodeRegistrationException(message: String? = null) : Exception(message)

/** A new client must fill in more fields; [fieldError] names them. */
class ClientFieldsException(val fieldError: FieldError?) : Exception()

/**
 * AsyncManager also uses this for missing bodies, bad HTTP statuses and runtime failures, and
 * serverException uses it for codes it does not map.
 */
class UnknownException(message: String? = null) : Exception(message)

/**
 * The exception that a server error code means. [data] holds the error's details.
 */
fun serverException(code: Int, message: String?, data: JsonObject?): Exception {
    /**
     * An absent field and a JSON-null field both give null.
     */
    fun text(name: String) = data?.get(name)?.takeUnless { it.isJsonNull }?.asString
    /**
     * A missing count becomes 0, while a non-numeric string makes asInt throw
     * NumberFormatException.
     */
    fun number(name: String) = data?.get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    /**
     * AsyncManager never passes code 0 here, because 0 is success. Negative and unlisted codes
     * fall through to UnknownException.
     */
    return when (code) {
        1 -> SessionException(message)
        2 -> SessionNotFountException(message)
        // Codes 3, 16 and 23 ignore the message and build their exceptions from the details object
        // instead.
        3 -> DeviceBlockedException(text("block_time"), text("phone"))
        4 -> ChainNotWorkException(message)
        5 -> DebugErrorException(message)
        6 -> DeprecatedApiException(message)
        7 -> FindItemException(message)
        8 -> FindLocationException(message)
        9 -> ClientNoFoundException(message)
        10 -> InfoDeliveryException(message)
        11 -> CartNotArrayException(message)
        12 -> WorkTimeException(message)
        13 -> ConnectionException(message)
        14 -> LimitIntervalException(message)
        15 -> FindOrderInLastDaysException(message)
        // For example, details {"food_name":"Soup","ordered_count":3,"stock_count":1} give
        // foodName Soup, orderedCount 3 and stockCount 1. Soup also becomes the exception's
        // message.
        16 -> FoodNotStockException(text("food_name"), number("ordered_count"), number("stock_count"))
        17 -> EmptyFoodException(message)
        18 -> IncorrectPhoneException(message)
        19 -> WrongCaptchaException(message)
        20 -> InitCaptchaException(message)
        21 -> ReferralCodeNotFountException(message)
        22 -> ReferralCodeRegistrationException(message)
        // Without a details object, fieldError is null.
        23 -> ClientFieldsException(data?.let { com.norneno.data.ws.api.ApiClient.createGson().fromJson(it, FieldError::class.java) })
        else -> UnknownException(message)
    }
}
