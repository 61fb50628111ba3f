package com.norneno.presentation.base.view.costView

import android.content.Context
import android.util.AttributeSet
import com.norneno.data.location.ChainConfig
import com.norneno.extensions.format
import com.norneno.presentation.base.view.BaseTextView

/**
 * Shows a price: the app's price format followed by the chosen country's currency.
 */
class CostTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : BaseTextView(context, attrs, defStyleAttr) {

    var cost: Double = 0.0
        set(value) {
            field = value
            // trim() drops the space left behind when the currency text is blank, so the price
            // stands alone.
            text = "${value.format()} ${ChainConfig.currencyText}".trim()
        }
}
