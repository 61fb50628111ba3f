package com.norneno.data.dto.delivery

/**
 * Opening hours of a week, by [java.util.Calendar] day of week; a day without an entry is closed.
 */
class WorkTime(val days: Map<Int, TimePeriod>) {

    /** The hours of [dayOfWeek] (a Calendar.DAY_OF_WEEK value), null when closed. */
    fun periodOf(dayOfWeek: Int): TimePeriod? = days[dayOfWeek]
}
