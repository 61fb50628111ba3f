package com.norneno.presentation.feature.auth.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.norneno.data.dto.auth.AuthDto
import com.norneno.extensions.bind
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.view.LoadingView
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * The login form: phone, captcha answer and an optional referral code. The login button hands
 * them to the listener as an [AuthDto]; the form is disabled while the request runs.
 */
class LoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), LoadingView {

    private val phoneInput: EditText by bind(R.id.login_phone)
    private val captchaInput: EditText by bind(R.id.login_captcha)
    private val referralInput: EditText by bind(R.id.login_referral)
    private val loginButton: Button by bind(R.id.login_button)
    private val progress: View by bind(R.id.login_progress)

    fun setOnLoginListener(listener: (AuthDto) -> Unit) {
        loginButton.setOnClickListener {
            // All values are trimmed. An empty captcha or referral code is sent as null, while the
            // phone is sent as typed, even if empty.
            listener(AuthDto(
                phone = phoneInput.text.toString().trim(),
                captcha = captchaInput.text.toString().trim().ifEmpty { null },
                referralCode = referralInput.text.toString().trim().ifEmpty { null }
            ))
        }
    }

    /** Clears the captcha answer, so a new one is entered, and enables the form again. */
    fun reset() {
        // Only the captcha is cleared; the phone and referral code stay for the next try.
        captchaInput.setText("")
        hideLoading()
    }

    override fun showLoading() = setLoading(true)

    override fun hideLoading() = setLoading(false)

    private fun setLoading(loading: Boolean) {
        progress.setVisible(loading)
        // Only the button is disabled while loading, so a second tap starts no new request. The
        // inputs stay editable.
        loginButton.isEnabled = !loading
    }
}
