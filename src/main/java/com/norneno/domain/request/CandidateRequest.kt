/*
 * Sends a candidate's application for a vacancy as one multipart call: the text fields and four
 * messenger choices go as separate arguments, and the avatar file is wrapped as a form part.
 */
package com.norneno.domain.request

import android.content.Context
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.VacancyCandidateResponse
import com.norneno.domain.async.AsyncRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** A candidate's application: fields and messengers ("1"/"0") in the query, the avatar as the part "file". */
class CandidateRequest(
    context: Context,
    private val vacancyId: String,
    private val avatar: File,
    private val name: String,
    private val phone: String,
    private val email: String?,
    private val message: String?,
    private val telegram: Boolean,
    private val whatsapp: Boolean,
    private val viber: Boolean,
    private val messenger: Boolean
) : AsyncRequest<VacancyCandidateResponse>(context) {

    /**
     * Arguments are passed by position, so their order must match the parameters of
     * sendVacancyCandidate.
     */
    override fun createCall(api: API) = api.sendVacancyCandidate(
        vacancyId, name, phone, email, message, telegram.flag(), whatsapp.flag(), viber.flag(), messenger.flag(),
        MultipartBody.Part.createFormData("file", avatar.name, avatar.asRequestBody("image/*".toMediaType()))
    )

    /**
     * Turns each messenger choice into the string the call takes, e.g. telegram = true and viber =
     * false give "1" and "0".
     */
    private fun Boolean.flag() = if (this) "1" else "0"
}
