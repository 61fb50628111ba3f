package com.norneno.presentation.base.dialog

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * A toast with a string resource, long or short.
 */
class ToastBuilder(private val context: Context, @StringRes private val textRes: Int, private val isLong: Boolean) {
    fun show() {
        // Each call makes and shows a new toast.
        Toast.makeText(context, textRes, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
