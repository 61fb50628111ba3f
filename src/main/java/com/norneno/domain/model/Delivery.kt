package com.norneno.domain.model

/**
 * The delivery terms of the chosen location, shown by the menu screen beside the basket.
 */
class Delivery
