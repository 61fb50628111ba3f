package com.norneno.presentation.feature.personalinfo.dialog

import android.content.Context
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.dialog.addButton
import com.norneno.presentation.base.dialog.negativeButton
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Tells that the order did not reach the server for lack of internet; Repeat runs the retry.
 */
class NoInternetDialog(private val context: Context) {

    /**
     * Null until setOnRetry is called; then Repeat only closes the dialog. A later call replaces
     * the earlier retry.
     */
    private var onRetry: (() -> Unit)? = null

    fun setOnRetry(listener: () -> Unit) {
        onRetry = listener
    }

    fun show() {
        context.showDialog(R.string.personal_info_no_internet, false) {
            // Each tap on Repeat runs the retry once more.
            addButton(R.string.general_repeat) { onRetry?.invoke() }
            negativeButton()
        }
    }
}
