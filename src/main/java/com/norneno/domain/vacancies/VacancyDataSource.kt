/*
 * Contract for a vacancy source that loads the list, finds one vacancy by id, cancels loading and
 * drops cached data.
 */
package com.norneno.domain.vacancies

import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.domain.async.callbacks.AsyncCallback
import com.norneno.domain.async.callbacks.DataLoader

interface VacancyDataSource {
    fun loadVacancies(callback: AsyncCallback<List<Vacancy>>?, refresh: Boolean)
    fun getVacancy(id: String, callback: DataLoader<Vacancy>)
    fun cancelLoading()
    fun clearCache()
}
