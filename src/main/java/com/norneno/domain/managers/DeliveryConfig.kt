package com.norneno.domain.managers

import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District

/**
 * The place an order goes to: the [city] (its time zone and pickup hours), the [district] and the
 * district's [deliveryInfo] (delivery hours).
 */
class DeliveryConfig(val city: City, val district: District, val deliveryInfo: DeliveryInfo)
