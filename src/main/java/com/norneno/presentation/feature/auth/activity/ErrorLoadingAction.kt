/*
 * Configures the no-internet error dialog: invoking this object as a function calls showError,
 * which calls positiveButton on the builder with an empty block.
 */
package com.norneno.presentation.feature.auth.activity

import com.norneno.presentation.base.dialog.DialogBuilder
import com.norneno.presentation.base.dialog.positiveButton

internal object ErrorLoadingAction : (DialogBuilder) -> Unit {

    override operator fun invoke(builder: DialogBuilder) {
        showError(builder)
    }

    fun showError(builder: DialogBuilder) {
        builder.positiveButton {}
    }
}
