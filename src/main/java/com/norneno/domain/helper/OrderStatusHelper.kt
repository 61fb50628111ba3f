package com.norneno.domain.helper

import com.norneno.data.dto.history.Order
import java.util.Date

/**
 * isTimeOrder uses the device clock. An order without a delivery time is never a time order.
 */
object OrderStatusHelper {

    /**
     * An order placed for a set time that has not come yet.
     */
    fun isTimeOrder(order: Order): Boolean = order.deliveryTime?.after(Date()) == true
}
