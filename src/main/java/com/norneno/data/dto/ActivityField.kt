package com.norneno.data.dto

/**
 * What the chain sells; it picks the menu titles, icons and wording (see ActivityFieldResources).
 */
enum class ActivityField {
    FOOD_AND_DRINK,
    FLOWERS,
    OTHER
}
