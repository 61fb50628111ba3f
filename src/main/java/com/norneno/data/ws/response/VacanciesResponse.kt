package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.vacancies.Vacancy

/** The open vacancies of the chain. */
class VacanciesResponse : BaseResponse() {
    /**
     * Null when vacancies is missing, which differs from an empty list.
     */
    @SerializedName("vacancies")
    var vacancies: List<Vacancy>? = null
}
