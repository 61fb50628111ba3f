package com.norneno.presentation.feature.user.field

import android.text.InputType
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputViewType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/**
 * Элемент списка полей с данными пользователя.
 * */
data class UserListModel(
    private val dataModelName: TextDataModelName,
    private val iconResId: Int,
    private val fieldTitle: String,
    private val value: String?,
    private val inputType: InputViewType = InputViewType.TEXT
) : TitleListItem {
    /**
     * Each override returns its constructor value unchanged, so equality and copy() cover every
     * value the list item shows.
     */
    override val modelName: TextDataModelName
        get() = dataModelName

    override val icon: Int
        get() = iconResId

    override val title: String
        get() = fieldTitle

    override val message: String?
        get() = value

    override val inputViewType: InputViewType
        get() = inputType

    override val inputTypeText: Int
        get() {
            // Always plain text, whatever inputType was passed; inputViewType is the only place the
            // constructor's input type shows.
            return InputType.TYPE_CLASS_TEXT
        }
}
