/*
 * Gathers dialog buttons as DialogModel entries in insertion order; the extension functions below
 * are shorthands that supply a title from a string or string resource, a dismiss flag and an
 * optional tap listener before adding.
 */
package com.norneno.presentation.base.dialog

import androidx.annotation.StringRes
import com.norneno.data.dto.DialogModel
import com.norneno.extensions.getStringRes

/**
 * Collects the buttons of a dialog in the order they are added.
 */
class DialogBuilder {
    private val buttons = mutableListOf<DialogModel>()

    /**
     * Returns the live list, so buttons added afterwards also appear in it.
     */
    fun getButtons(): List<DialogModel> = buttons

    fun addButton(model: DialogModel) {
        buttons.add(model)
    }
}

fun DialogBuilder.addButton(title: String, dismiss: Boolean = true, listener: (() -> Unit)? = null) =
    addButton(DialogModel(title, dismiss, listener))

/**
 * Resolves the resource to text with getStringRes; called with no arguments it adds a button
 * titled with the platform's OK string that dismisses the dialog.
 */
fun DialogBuilder.addButton(@StringRes title: Int = android.R.string.ok, dismiss: Boolean = true, listener: (() -> Unit)? = null) =
    addButton(title.getStringRes(), dismiss, listener)

fun DialogBuilder.okButton(listener: (() -> Unit)? = null) = addButton(listener = listener)

fun DialogBuilder.addOkButton(listener: (() -> Unit)? = null) = addButton(listener = listener)

fun DialogBuilder.show(listener: (() -> Unit)? = null) = addButton(listener = listener)

fun DialogBuilder.positiveButton(@StringRes title: Int = android.R.string.ok, listener: (() -> Unit)? = null) =
    addButton(title, listener = listener)

fun DialogBuilder.addPositiveButton(title: String, listener: (() -> Unit)? = null) = addButton(title, listener = listener)

fun DialogBuilder.addPositiveButton(@StringRes title: Int = android.R.string.ok, listener: (() -> Unit)? = null) =
    addButton(title, listener = listener)

/**
 * Defaults to the platform's cancel string and, like the other shorthands, keeps dismiss at true.
 */
fun DialogBuilder.negativeButton(@StringRes title: Int = android.R.string.cancel, listener: (() -> Unit)? = null) =
    addButton(title, listener = listener)

fun DialogBuilder.addNegativeButton(@StringRes title: Int = android.R.string.cancel, listener: (() -> Unit)? = null) =
    addButton(title, listener = listener)
