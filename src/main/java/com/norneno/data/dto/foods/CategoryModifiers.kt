package com.norneno.data.dto.foods

/**
 * A named group of modifiers (additions) that can be chosen for a food parameter.
 */
data class CategoryModifiers(
        val id: Int,
        val name: String,
        val modifiers: List<Modifier>
)
