/*
 * Second step of sign-in: reads the login's AuthDto and the way the code was delivered from the
 * intent extras, collects the code and, for a sign-up, the extra fields, then sends the filled
 * dto. The field inputs are built once in onCreate and read into the dto on every tap of send, so
 * a retry resends the same dto with the latest values. The request's callback drives showProgress
 * and hideProgress, stores the session on success and shows a dialog on failure. Callers start the
 * screen through startForResult, which puts the four extras that onCreate reads.
 */
package com.norneno.presentation.feature.auth.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.prefs.SessionPrefs
import com.norneno.data.ws.response.ClientResponse
import com.norneno.domain.async.callbacks.AsyncCallback
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.ClientFieldsException
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.mapper.AuthJsonMapper
import com.norneno.domain.request.AuthRequest
import com.norneno.extensions.setVisible
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.okButton
import com.norneno.presentation.feature.auth.view.AuthFlow
import com.norneno.presentation.feature.auth.view.CodeDelivery
import kotlinx.android.synthetic.main.activity_auth_code.*
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Code entry after the login: signs in with the code the server sent by SMS or told by a call
 * ([AuthFlow.PIN]), a new client also with the fields the server asked for ([AuthFlow.SIGN_UP]).
 * Signed in, the session is stored and the screen closes with RESULT_OK.
 */
class AuthCodeActivity : BaseActivity() {

    /**
     * Set in onCreate from the extras before any tap can reach signIn; signIn writes the code and
     * fields into this same object.
     */
    private lateinit var dto: AuthDto
    /**
     * Maps each field name to its input; it stays empty in the PIN flow, so signIn then adds no
     * fields.
     */
    private val fieldInputs = mutableMapOf<String, EditText>()

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_code)

        dto = intent.getSerializableExtra(EXTRA_DTO) as AuthDto
        // Optional: without it, the message is the delivery text alone and no field inputs are
        // made.
        val fieldError = intent.getSerializableExtra(EXTRA_FIELD_ERROR) as FieldError?
        val delivery = intent.getSerializableExtra(EXTRA_DELIVERY) as CodeDelivery
        val deliveryText = getString(if (delivery == CodeDelivery.CALL) R.string.auth_code_call else R.string.auth_code_sms)
        // The delivery text and the server's message go on separate lines; listOfNotNull drops a
        // null message, so no empty line is added.
        auth_code_message.text = listOfNotNull(deliveryText, fieldError?.message).joinToString("\n")

        if (intent.getSerializableExtra(EXTRA_FLOW) == AuthFlow.SIGN_UP) {
            // One input per missing field, with the server's message for it as the hint.
            fieldError?.fields?.forEach { (name, text) ->
                val input = EditText(this).apply {
                    tag = name
                    hint = text
                }
                auth_code_fields.addView(input)
                fieldInputs[name] = input
            }
        }
        auth_code_send.setOnClickListener { signIn() }
    }

    private fun signIn() {
        dto.code = auth_code_input.text.toString().trim()
        // Overwrites, under each field's name, any value an earlier attempt put into dto.fields.
        fieldInputs.forEach { (name, input) -> dto.fields[name] = input.text.toString().trim() }
        val callback = AsyncCallback<ClientResponse>()
        callback.setLoadingView(this)
        callback.onSuccess { response ->
            SessionPrefs.setSession(response.session?.id)
            closeWithResult()
        }
        callback.onError { error ->
            val message = when (error) {
                is NoInternetException -> null
                is ClientFieldsException -> error.fieldError?.message
                else -> error.message
            }
            // No connection, or an error without a message, falls back to the general loading
            // error text.
            showDialog(message ?: getString(R.string.error_loading)) { okButton { } }
        }
        asyncManager.execute(AuthRequest(this, AuthJsonMapper.toJson(dto)), callback)
    }

    override fun showProgress() {
        auth_code_progress.setVisible(true)
        auth_code_send.isEnabled = false
    }

    override fun hideProgress() {
        auth_code_progress.setVisible(false)
        auth_code_send.isEnabled = true
    }

    companion object {
        private const val EXTRA_DTO = "auth_dto"
        private const val EXTRA_FIELD_ERROR = "field_error"
        private const val EXTRA_FLOW = "auth_flow"
        private const val EXTRA_DELIVERY = "code_delivery"

        /**
         * Pairs with onCreate: the extra keys put here are the ones it reads, and the result comes
         * back to the caller under requestCode.
         */
        fun startForResult(
            activity: Activity,
            dto: AuthDto,
            fieldError: FieldError?,
            flow: AuthFlow,
            delivery: CodeDelivery,
            requestCode: Int
        ) {
            val intent = Intent(activity, AuthCodeActivity::class.java)
                .putExtra(EXTRA_DTO, dto)
                .putExtra(EXTRA_FIELD_ERROR, fieldError)
                .putExtra(EXTRA_FLOW, flow)
                .putExtra(EXTRA_DELIVERY, delivery)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
