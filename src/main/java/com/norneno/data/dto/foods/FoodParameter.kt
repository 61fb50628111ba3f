package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

/**
 * One variant of a food (size, weight) with its own price. name is the short caption,
 * fullDescription the long one shown in the parameters dialog.
 */
data class FoodParameter(
        val id: Int,
        val name: String,
        @SerializedName("full_description") val fullDescription: String,
        val cost: Double,
        @SerializedName("old_cost") val oldCost: Double = 0.0,
        @SerializedName("category_modifiers") var categoryModifiers: List<CategoryModifiers> = emptyList()
)
