/*
 * Runs the login screen. The LoginView's login listener turns the entered AuthDto into a JSON
 * AuthRequest and runs it through asyncManager. On success the callback either finishes login or
 * opens AuthCodeActivity for a PIN step. On error, handleError maps the exception to a dialog, a
 * sign-up code screen or a session retry. AuthCodeActivity is started with request code 1: a
 * RESULT_OK for that code closes this screen with a result, and any cancelled result resets the
 * view.
 */
package com.norneno.presentation.feature.auth.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.prefs.SessionPrefs
import com.norneno.data.ws.response.ClientResponse
import com.norneno.domain.async.callbacks.AsyncCallback
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.ClientFieldsException
import com.norneno.domain.exception.InitCaptchaException
import com.norneno.domain.exception.LimitIntervalException
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.ReferralCodeNotFountException
import com.norneno.domain.exception.ReferralCodeRegistrationException
import com.norneno.domain.exception.SessionException
import com.norneno.domain.exception.WrongCaptchaException
import com.norneno.domain.mapper.AuthJsonMapper
import com.norneno.domain.request.AuthRequest
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.feature.auth.view.AuthFlow
import com.norneno.presentation.feature.auth.view.CodeDelivery
import com.norneno.presentation.feature.auth.view.LoginView
import ru.NorneNo.SmolenskKafeMishka.R

class LoginActivity : BaseActivity() {

    /**
     * Stays null if the layout's loginView is not a LoginView; in that case no login listener is
     * attached, and every later use is a safe call.
     */
    private var loginView: LoginView? = null
    // each login attempt is retried only once after a session error
    private var sessionRetried: Boolean = false

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        loginView = findViewById<View>(R.id.loginView) as? LoginView
        loginView?.setOnLoginListener {
            // Cleared before each user-started submit so each attempt gets its own single retry;
            // clearSessionAndRetry calls authenticate directly and skips this reset.
            sessionRetried = false
            authenticate(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one openAuthCode passes to AuthCodeActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            closeWithResult()
        } else if (resultCode == Activity.RESULT_CANCELED && loginView != null) {
            loginView?.reset()
        }
    }

    /**
     * Builds a new request and callback on each call, so a session retry repeats the whole
     * exchange with the same dto.
     */
    private fun authenticate(dto: AuthDto) {
        val json = AuthJsonMapper.toJson(dto)
        val request = AuthRequest(this, json)
        val callback = AsyncCallback<ClientResponse>()
        callback.setLoadingView(loginView)
        callback.onError { error -> handleError(dto, error) }
        callback.onSuccess { response ->
            if (response.session?.isSmsSend() == true || response.session?.isCallWaiting() == true) {
                // Example: isCallWaiting true gives the PIN flow with CALL, even if isSmsSend is
                // also true; SMS sent without a waiting call gives SMS; a null session or neither
                // flag calls onAuthorized.
                val codeDelivery: CodeDelivery = if (response.session?.isCallWaiting() == true)
                    CodeDelivery.CALL else CodeDelivery.SMS
                openAuthCode(dto, null, AuthFlow.PIN, codeDelivery)
            } else {
                onAuthorized()
            }
        }
        asyncManager.execute(request, callback)
    }

    private fun handleError(dto: AuthDto, error: Throwable) {
        // The when has no else branch, so any exception type not listed here is dropped without a
        // dialog.
        when (error) {
            is NoInternetException -> showDialog(R.string.error_loading) { ErrorLoadingAction(this) }
            is ClientFieldsException -> openAuthCode(dto, error.fieldError, AuthFlow.SIGN_UP, CodeDelivery.CALL)
            is InitCaptchaException, is WrongCaptchaException -> {
                loginView?.reset()
                showDialog(R.string.general_error_captcha) { CaptchaErrorAction(this) }
            }
            is SessionException -> if (!sessionRetried) {
                sessionRetried = true
                clearSessionAndRetry(dto)
            }
            is ReferralCodeNotFountException -> showDialog(R.string.auth_error_referral_code) { ReferralCodeErrorAction(this) }
            is ReferralCodeRegistrationException -> showDialog(R.string.auth_error_referral_code_registration) { ReferralRegistrationErrorAction(this) }
            is LimitIntervalException -> showDialog(error.message) { LimitIntervalErrorAction(this) }
        }
    }

    private fun openAuthCode(dto: AuthDto, fieldError: FieldError?, flow: AuthFlow, delivery: CodeDelivery) {
        AuthCodeActivity.startForResult(this, dto, fieldError, flow, delivery, 1)
    }

    private fun clearSessionAndRetry(dto: AuthDto) {
        // Empties the stored session before resubmitting; if this retry fails with
        // SessionException again, handleError stops because sessionRetried is already true.
        SessionPrefs.setSession(null)
        authenticate(dto)
    }

    companion object {

        /**
         * Starts without a result; startLoginForResult is for callers that need the result set by
         * closeWithResult.
         */
        fun startLogin(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }

        fun startLoginForResult(activity: BaseActivity, requestCode: Int) {
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
