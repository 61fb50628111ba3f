package com.norneno.data.dto.foods

import com.norneno.data.dto.Image

/**
 * A dish (or item) of the menu with its parameters (sizes) and labels. chosenParameter and
 * modifierCount hold what the user picks on the modifier screen.
 */
data class Food(
        val id: Int,
        val name: String,
        val description: String?,
        val image: Image?,
        val labels: List<Label>,
        val parameters: List<FoodParameter>,
        var chosenParameter: FoodParameter,
        var modifierCount: Int = 1
)
