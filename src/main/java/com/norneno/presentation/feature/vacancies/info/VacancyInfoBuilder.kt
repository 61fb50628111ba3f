/*
 * Builds a titled list describing one vacancy and appends it to a given container. addVacancyView
 * collects one VacancyListItem per field through addItem, which skips null texts, so a missing
 * field gives no row and the remaining rows keep the order of the calls. Salary is treated
 * separately: it is parsed as a number, formatted and inserted into the "salary from" string
 * resource.
 */
package com.norneno.presentation.feature.vacancies.info

import android.view.ViewGroup

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.extensions.format
import com.norneno.extensions.getStringRes
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.vacancies.item.VacancyListItem

import ru.NorneNo.SmolenskKafeMishka.R

class VacancyInfoBuilder {

    fun addVacancyView(vacancy: Vacancy, container: ViewGroup) {
        val view = TitleListView(container.context)
        val itemsList: MutableList<TitleListItem> = mutableListOf()

        addItem(R.drawable.ic_name, TextDataModelName.VACANCY_NAME, vacancy.name, itemsList)
        addItem(R.drawable.ic_vacancy_description, TextDataModelName.VACANCY_DESCRIPTION, vacancy.description, itemsList)
        addItem(R.drawable.ic_vacancy_cause, TextDataModelName.VACANCY_CAUSE, vacancy.cause, itemsList)
        // count is an optional number, so it is turned into text here and a null count drops the
        // row.
        addItem(R.drawable.ic_vacancy_count, TextDataModelName.VACANCY_COUNT, vacancy.count?.toString(), itemsList)
        addItem(R.drawable.ic_vacancy_requirements, TextDataModelName.VACANCY_REQUIREMENTS, vacancy.requirements, itemsList)
        addItem(R.drawable.ic_handshake, TextDataModelName.VACANCY_DUTIES, vacancy.duties, itemsList)
        addItem(R.drawable.ic_vacancy_description, TextDataModelName.VACANCY_CONDITIONS, vacancy.conditions, itemsList)
        // Null or empty salary adds no row; text that does not parse, such as "abc", falls back to
        // "0" and still produces a row.
        if (!vacancy.salary.isNullOrEmpty()) {
            val formattedSalary = vacancy
                .salary
                ?.toDoubleOrNull()
                ?.format()
                ?: "0"
            addItem(R.drawable.ic_vacancy_salary, TextDataModelName.VACANCY_SALARY, getStringRes(R.string.vacancy_salary_from).format(formattedSalary), itemsList)
        }

        // The list is handed over only after every row is built; the first argument is passed as
        // null.
        view.setItems(null, itemsList)

        container.addView(view)
    }

    /**
     * Adds a row only for non-null text; an empty string still produces a row.
     */
    private fun addItem(iconRes: Int, name: TextDataModelName, text: String?, itemsList: MutableList<TitleListItem>) {
        text?.let {
            itemsList.add(
                VacancyListItem(
                    iconRes,
                    name,
                    it
                )
            )
        }
    }

}
