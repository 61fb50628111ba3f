package com.norneno.data.dto.vacancies

import com.google.gson.annotations.SerializedName

/** A vacancy of the chain as the server lists it; each text field is null when the vacancy has none. */
class Vacancy(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("cause") val cause: String? = null,
    @SerializedName("count") val count: Int? = null,
    @SerializedName("requirements") val requirements: String? = null,
    @SerializedName("duties") val duties: String? = null,
    @SerializedName("conditions") val conditions: String? = null,
    /** The salary as the server sends it; it may not be a number. */
    @SerializedName("salary") val salary: String? = null,
    @SerializedName("image_preview") val imagePreview: String? = null,
    @SerializedName("image_full") val imageFull: String? = null
)
