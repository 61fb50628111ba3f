package com.norneno.data.dto.delivery

/**
 * Opening hours of one day, in minutes from midnight; [end] below [start] runs past midnight.
 * The server sends them as "HH:mm-HH:mm".
 */
class TimePeriod(val start: Int, val end: Int) {

    /** "HH:mm" of [start]. */
    val startText: String
        get() = text(start)

    /** "HH:mm" of [end]. */
    val endText: String
        get() = text(end)

    /** Whether [minuteOfDay] lies within the period. */
    fun contains(minuteOfDay: Int): Boolean =
        if (start <= end) minuteOfDay in start until end else minuteOfDay >= start || minuteOfDay < end

    /**
     * For example, 570 gives "09:30" and 1410 gives "23:30"; the digits follow the default locale.
     */
    private fun text(minutes: Int) = String.format("%02d:%02d", minutes / 60, minutes % 60)
}
