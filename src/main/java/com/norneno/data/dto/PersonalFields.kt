package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

/** The groups of client form fields. */
enum class PersonalFields {
    /**
     * Gson maps these lowercase JSON values; an unknown value is read as null.
     */
    @SerializedName("personal") PERSONAL,
    @SerializedName("address") ADDRESS
}
