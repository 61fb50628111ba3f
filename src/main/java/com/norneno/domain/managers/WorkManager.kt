package com.norneno.domain.managers

import com.norneno.data.dto.delivery.WorkTime
import java.util.Calendar
import java.util.TimeZone

/**
 * Tells whether delivery and pickup are open now, by the hours of today in the city's time zone.
 */
class WorkManager(private val config: DeliveryConfig) {

    /** The district delivers now. */
    val isDeliveryOpen: Boolean
        get() = isOpen(config.deliveryInfo.workTime)

    /** The city's pickup points are open now. */
    val isPickupOpen: Boolean
        get() = isOpen(config.city.workTime)

    private fun isOpen(workTime: WorkTime?): Boolean {
        // Without a zone the device's zone is used. An unknown zone id falls back to GMT.
        val timeZone = config.city.timeZone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
        val now = Calendar.getInstance(timeZone)
        // No work time, or no hours for today, counts as closed.
        val today = workTime?.periodOf(now.get(Calendar.DAY_OF_WEEK)) ?: return false
        // Minutes since midnight in the city's zone, e.g. 14:05 → 845, the unit TimePeriod uses.
        return today.contains(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE))
    }
}
