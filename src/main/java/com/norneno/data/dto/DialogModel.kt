package com.norneno.data.dto

/**
 * A dialog button: its title, what a click does, and whether the click closes the dialog.
 */
class DialogModel(
    val title: String,
    val dismissDialog: Boolean = true,
    val clickListener: (() -> Unit)? = null
)
