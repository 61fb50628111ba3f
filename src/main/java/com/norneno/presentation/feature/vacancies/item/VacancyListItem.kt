/*
 * A list entry that describes one input field on the vacancy form: its icon, model name, message
 * and input settings. Its title comes from the model name's hint string resource.
 */
package com.norneno.presentation.feature.vacancies.item

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.extensions.getStringRes
import com.norneno.presentation.base.view.inputView.InputViewType
import com.norneno.presentation.base.view.titlelist.TitleListItem

class VacancyListItem(
    override val icon: Int,
    override val modelName: TextDataModelName,
    override val message: String?,
    override val inputViewType: InputViewType = InputViewType.TEXT,
    private val requiredModel: Boolean = false,
    override val maxCount: Int = 0,
    override val inputTypeText: Int = 0,
    override val singleLine: Boolean = false
) : TitleListItem {

    /**
     * Computed on every access, so the string resource is looked up each time.
     */
    override val title get() = modelName.hintResId.getStringRes()

    override fun requiredModel() = requiredModel
}
