package com.norneno.extensions

import com.norneno.data.location.ChainConfig
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/**
 * The app's one price formatter: thousands grouped by spaces, in the chosen country's cost format,
 * e.g. 39.5 with "#,##0.00" → "39.50"; without one, at most as many decimals as the currency
 * rounding allows, e.g. 25000.0 → "25 000", 12.5 with rounding 2 → "12.5".
 */
fun Double.format(): String {
    // The separators are fixed, so the output does not follow the device locale.
    val symbols = DecimalFormatSymbols().apply {
        groupingSeparator = ' '
        decimalSeparator = '.'
    }
    // A non-empty cost format replaces the fallback pattern whole, including its decimals.
    val format = ChainConfig.costFormat.takeIf { it.isNotEmpty() }?.let { DecimalFormat(it, symbols) }
        ?: DecimalFormat("#,##0", symbols).apply {
            maximumFractionDigits = ChainConfig.currencyRound
        }
    return format.format(this)
}
