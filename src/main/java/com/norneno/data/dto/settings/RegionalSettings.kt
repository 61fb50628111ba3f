package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.PersonalFields

/** The settings of the region: general switches and the fields of the client's forms. */
class RegionalSettings(
    @SerializedName("info") val info: RegionalInfo? = null,
    @SerializedName("fields") val fields: List<PersonalField>? = null
)

/**
 * Defaults to false, so a missing info object or key means the number is not entered in the mask.
 */
class RegionalInfo(
    /** The phone number is entered in the country's mask. */
    @SerializedName("phone_mask") val phoneMask: Boolean = false
)

/**
 * A field of a client form: its [group] says which form shows it.
 */
class PersonalField(
    @SerializedName("name") val name: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("group") val group: PersonalFields? = null,
    @SerializedName("required") val required: Boolean = false
)
