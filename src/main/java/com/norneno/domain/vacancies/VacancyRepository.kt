/*
 * Serves vacancies from an in-memory list filled by the last successful network load.
 * loadVacancies answers from that list unless refresh is set or the list is empty; otherwise it
 * wraps the caller's callback so the response first replaces the cache. getVacancy checks the
 * cache and falls back to a forced reload.
 */
package com.norneno.domain.vacancies

import android.content.Context
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.data.ws.response.VacanciesResponse
import com.norneno.domain.async.AsyncManager
import com.norneno.domain.async.callbacks.AsyncCallback
import com.norneno.domain.async.callbacks.DataLoader
import com.norneno.domain.commands.VacanciesRequest
import com.norneno.domain.exception.NoInternetException

class VacancyRepository(
    private val context: Context,
    private val asyncManager: AsyncManager
) : VacancyDataSource {

    private val cachedVacancies = mutableListOf<Vacancy>()

    override fun loadVacancies(callback: AsyncCallback<List<Vacancy>>?, refresh: Boolean) {
        // A non-refresh call with an empty cache still goes to the network.
        if (!refresh && cachedVacancies.isNotEmpty()) {
            callback?.notifySuccess(cachedVacancies)
            return
        }

        val request = VacanciesRequest(context)
        val wrappedCallback = AsyncCallback<VacanciesResponse>().apply {
            // The caller's progress flag and cancel and finish listeners are copied to the wrapper
            // so the caller sees the same request lifecycle.
            showProgress = callback?.showProgress ?: false
            onError { error ->
                callback?.notifyError(error)
            }
            onSuccess { response ->
                val vacancies = response.vacancies ?: emptyList()
                cachedVacancies.clear()
                cachedVacancies.addAll(vacancies)
                callback?.notifySuccess(vacancies)
            }
            onCancel(callback?.cancelListener)
            onFinish(callback?.finishListener)
        }
        asyncManager.execute(request, wrappedCallback, !refresh)
    }

    override fun getVacancy(id: String, callback: DataLoader<Vacancy>) {
        cachedVacancies.find { it.id == id }?.let {
            callback.onLoaded(it)
            return
        }

        callback.startLoading()
        // This load fills the cache. The lookup below runs when the load answers and reads what
        // the cache then holds; an id the server does not hold ends in the loading error.
        loadVacancies(AsyncCallback<List<Vacancy>>().apply {
            onSuccess { _ ->
                cachedVacancies.find { it.id == id }?.let {
                    callback.onLoaded(it)
                    return@onSuccess
                }
                callback.onError(NoInternetException())
            }
            // Load errors are passed through unchanged to the DataLoader.
            onError { callback.onError(it) }
        }, true)
    }

    override fun cancelLoading() {
        // Cancels everything the injected manager is running, not only vacancy loads.
        asyncManager.cancelAll()
    }

    override fun clearCache() {
        // After this, the next non-refresh load goes to the network.
        cachedVacancies.clear()
    }
}
