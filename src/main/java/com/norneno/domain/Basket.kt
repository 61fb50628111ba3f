package com.norneno.domain

import com.norneno.data.dto.foods.Food

/**
 * The client's basket: the foods put in it, each with its chosen parameter, checked modifiers and
 * count, in the order they were added.
 */
class Basket {

    /**
     * Entries are never merged: adding an equal food again appends a second entry. items hands out
     * this same list, so it reflects later adds and clear.
     */
    private val foods = mutableListOf<Food>()

    /** The foods in the basket. */
    val items: List<Food>
        get() = foods

    val isEmpty: Boolean
        get() = foods.isEmpty()

    /** The price of all foods: each one's parameter and checked modifiers, times its count. */
    val sum: Double
        get() = foods.sumOf { priceOf(it) * it.modifierCount }

    /** Puts [food] in the basket as it was chosen. */
    fun add(food: Food) {
        // The food is kept as given, so changes to it afterwards show in sum and priceOf.
        foods.add(food)
    }

    fun clear() {
        foods.clear()
    }

    /** The price of one [food]: its chosen parameter with the modifiers checked in it. */
    fun priceOf(food: Food): Double = food.chosenParameter.cost +
        food.chosenParameter.categoryModifiers.flatMap { it.modifiers }.filter { it.isChecked }.sumOf { it.cost }
}
