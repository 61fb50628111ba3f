package com.norneno.presentation.base.view.inputView

/**
 * How a title list row shows its value: read-only text, or a field to type in.
 */
enum class InputViewType {
    /**
     * The value shows in the text view and the edit field is hidden.
     */
    TEXT,
    EDIT
}
