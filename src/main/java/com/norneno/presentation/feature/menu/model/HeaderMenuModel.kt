/*
 * Carries menu header values: a minimum sum, plus delivery time, cost and free-delivery sum, each
 * with a show flag.
 */
package com.norneno.presentation.feature.menu.model

data class HeaderMenuModel(
        val minSum: Double,
        val timeDelivery: String,
        val isShowTimeDelivery: Boolean,
        val deliveryCost: String,
        val isShowingDeliveryCost: Boolean,
        val minSumFreeDelivery: Double,
        val isShowingMinFDeliveryCost: Boolean
)
