package com.norneno.domain.model

/**
 * A promotional banner the menu screen shows above the food list.
 */
class Banner
