package com.norneno.data.dto.textdata

import androidx.annotation.StringRes
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Names of the text fields shown in title lists; each carries the string shown as its title.
 */
enum class TextDataModelName(@StringRes val hintResId: Int) {
    /**
     * R.string ids are checked at compile time, so a constant naming a missing string breaks the
     * build.
     */
    CANDIDATE_NAME(R.string.field_candidate_name),
    CANDIDATE_PHONE(R.string.field_candidate_phone),
    CANDIDATE_EMAIL(R.string.field_candidate_email),
    CANDIDATE_MESSAGE(R.string.field_candidate_message),
    /**
     * The VACANCY_ entries match the text fields of Vacancy one for one, salary included.
     */
    VACANCY_NAME(R.string.field_vacancy_name),
    VACANCY_DESCRIPTION(R.string.field_vacancy_description),
    VACANCY_CAUSE(R.string.field_vacancy_cause),
    VACANCY_COUNT(R.string.field_vacancy_count),
    VACANCY_REQUIREMENTS(R.string.field_vacancy_requirements),
    VACANCY_DUTIES(R.string.field_vacancy_duties),
    VACANCY_CONDITIONS(R.string.field_vacancy_conditions),
    VACANCY_SALARY(R.string.field_vacancy_salary)
}
