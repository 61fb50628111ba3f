package com.norneno.data.dto.foods

/**
 * An addition to a food; isChecked holds the user's choice.
 */
data class Modifier(
        val id: Int,
        val name: String,
        val cost: Double,
        var isChecked: Boolean = false
)
