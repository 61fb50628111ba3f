package com.norneno.domain.utility

import com.norneno.data.location.ChainConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats dates in the chosen country's date format and the city's time zone.
 */
class DateFormatter {
    /**
     * A new formatter on each call picks up the current format and time zone from ChainConfig.
     */
    fun format(date: Date): String = SimpleDateFormat(ChainConfig.dateFormat, Locale.getDefault())
        .apply { timeZone = ChainConfig.timeZone }
        .format(date)
}
