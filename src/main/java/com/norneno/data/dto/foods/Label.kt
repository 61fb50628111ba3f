package com.norneno.data.dto.foods

/**
 * A short mark on a food (e.g. "spicy", "new").
 */
data class Label(val id: Int, val name: String)
