package com.norneno.domain.commands

import android.content.Context
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.VacanciesResponse
import com.norneno.domain.async.AsyncRequest

/** Loads the chain's open vacancies; the timestamp is the client's time in seconds. */
class VacanciesRequest(context: Context) : AsyncRequest<VacanciesResponse>(context) {
    /**
     * The time is taken when the call is made, not when it runs. Division rounds down, e.g. 12 345
     * ms → 12.
     */
    override fun createCall(api: API) = api.getVacancies(System.currentTimeMillis() / 1000)
}
