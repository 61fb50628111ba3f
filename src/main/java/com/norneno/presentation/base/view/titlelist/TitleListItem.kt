package com.norneno.presentation.base.view.titlelist

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputViewType

/**
 * One row of a [TitleListView]: an icon, a title and a value shown as text or as a field.
 */
interface TitleListItem {
    val icon: Int
    val modelName: TextDataModelName
    /**
     * Shown as the row's title, with " *" added when requiredModel() is true.
     */
    val title: String
    /**
     * null leaves the row's value empty.
     */
    val message: String?
    val inputViewType: InputViewType

    /** The field's android input type; 0 keeps the default. */
    val inputTypeText: Int

    /** The most characters the field takes; 0 means no limit. */
    val maxCount: Int get() = 0

    /**
     * false lets the value wrap over several lines.
     */
    val singleLine: Boolean get() = false

    /** A required row's title is marked with an asterisk. */
    fun requiredModel(): Boolean = false
}
