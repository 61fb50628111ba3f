package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

/**
 * A menu category. A custom category (e.g. favourites) is drawn in the accent colour.
 */
data class CategoryFood(
        val id: Int,
        val name: String,
        @SerializedName("custom_category") val customCategory: Boolean = false
)
