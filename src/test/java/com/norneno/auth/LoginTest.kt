/*
 * Drives LoginActivity and AuthCodeActivity under Robolectric against the stub server. login
 * builds the login screen and submits phone, captcha and referral. codeScreen waits for the code
 * screen the login starts and checks its flow and delivery extras. enterCode opens that screen
 * from the intent, types the code the server holds for the phone and expects RESULT_OK. The two
 * screens are built separately, so a result is handed back to the login with receiveResult.
 */
package com.norneno.auth

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.norneno.data.dto.FieldError
import com.norneno.data.prefs.SessionPrefs
import com.norneno.presentation.feature.auth.activity.AuthCodeActivity
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.auth.view.AuthFlow
import com.norneno.presentation.feature.auth.view.CodeDelivery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.NorneNo.SmolenskKafeMishka.R

@RunWith(RobolectricTestRunner::class)
class LoginTest : AuthTestBase() {

    /**
     * The default captcha is CAPTCHA, which lets the login through; the empty and 1111 captchas in
     * serverErrorsShowTheirDialogs are refused.
     */
    private fun login(phone: String, captcha: String = CAPTCHA, referral: String = ""): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { it.submit(phone, captcha, referral) }

    private fun Activity.text(id: Int): EditText = findViewById(id)

    /**
     * All three fields are set on every call, so a second submit on the same screen overwrites
     * what the first one left.
     */
    private fun Activity.submit(phone: String, captcha: String = CAPTCHA, referral: String = "") {
        text(R.id.login_phone).setText(phone)
        text(R.id.login_captcha).setText(captcha)
        text(R.id.login_referral).setText(referral)
        findViewById<Button>(R.id.login_button).performClick()
    }

    /** The code screen the login started with request code 1. */
    private fun LoginActivity.codeScreen(flow: AuthFlow, delivery: CodeDelivery): Intent {
        // The code screen is started only after the server answers, so the peek leaves the start
        // queued, and next then takes it.
        waitFor { shadowOf(this).peekNextStartedActivityForResult() != null }
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(1, started.requestCode)
        assertEquals(flow, started.intent.getSerializableExtra("auth_flow"))
        assertEquals(delivery, started.intent.getSerializableExtra("code_delivery"))
        return started.intent
    }

    private fun enterCode(intent: Intent, phone: String, fields: Map<String, String> = emptyMap()) {
        val screen = Robolectric.buildActivity(AuthCodeActivity::class.java, intent).setup().get()
        // Extra fields, such as name for a sign-up, are found by tag in the decor view and filled
        // before the code.
        fields.forEach { (name, value) -> screen.window.decorView.findViewWithTag<EditText>(name).setText(value) }
        // The code is read from the server, so the test does not depend on its value.
        screen.text(R.id.auth_code_input).setText(server.sentCode(phone))
        screen.findViewById<Button>(R.id.auth_code_send).performClick()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun smsCodeSignsInAndClosesTheLogin() {
        val screen = login(ANNA)
        val intent = screen.codeScreen(AuthFlow.PIN, CodeDelivery.SMS)
        enterCode(intent, ANNA)
        // Only a non-empty session is required; its value comes from the server.
        assertTrue(SessionPrefs.getSession()!!.isNotEmpty())
        // Handing RESULT_OK back from the code screen makes the login finish with RESULT_OK too.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun waitingCallWinsOverSms() {
        // For BORIS, the login picks CALL delivery instead of SMS, and the code screen's message
        // then starts with We are calling.
        val intent = login(BORIS).codeScreen(AuthFlow.PIN, CodeDelivery.CALL)
        val code = Robolectric.buildActivity(AuthCodeActivity::class.java, intent).setup().get()
        assertTrue(code.findViewById<TextView>(R.id.auth_code_message).text.startsWith("We are calling"))
    }

    @Test
    fun newClientSignsUpWithTheMissingFields() {
        val phone = "79005550000"
        // A phone the server does not know leads to SIGN_UP, with a FieldError naming only name as
        // missing. The value typed into that field ends up in the server's client record.
        val intent = login(phone).codeScreen(AuthFlow.SIGN_UP, CodeDelivery.CALL)
        assertEquals(setOf("name"), (intent.getSerializableExtra("field_error") as FieldError).fields.keys)
        enterCode(intent, phone, mapOf("name" to "Vera"))
        assertEquals("Vera", server.client(phone)!!.fields["name"])
    }

    @Test
    fun signedInSessionNeedsNoCode() {
        // With a session already set, the login finishes with RESULT_OK and starts no activity, so
        // no code is asked for.
        SessionPrefs.setSession(ANNA_SESSION)
        val screen = login(ANNA)
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun serverErrorsShowTheirDialogs() {
        // Each login builds a new screen while earlier dialogs stay counted, so dialogMessage(n)
        // waits until n dialogs have been shown and reads the latest.
        login(ANNA, captcha = "")
        assertEquals("Captcha check failed, please try again", dialogMessage())
        val screen = login(ANNA, captcha = "1111")
        assertEquals("Captcha check failed, please try again", dialogMessage(2))
        // A refused captcha clears the captcha field.
        assertEquals("", screen.text(R.id.login_captcha).text.toString())
        // A new phone with an unknown referral code gets the not-found message; ANNA with the code
        // BORIS10 gets the not-possible one.
        login("79005550001", referral = "NOPE")
        assertEquals("The referral code was not found", dialogMessage(3))
        login(ANNA, referral = "BORIS10")
        assertEquals("Registration with a referral code is not possible", dialogMessage(4))
        // With offline set, the login gets the connection message instead of an answer.
        server.offline = true
        login(ANNA)
        assertEquals("Loading error. Check your internet connection", dialogMessage(5))
    }

    @Test
    fun cancelledCodeResetsFormAndRepeatIsTooFrequent() {
        val screen = login(ANNA)
        val intent = screen.codeScreen(AuthFlow.PIN, CodeDelivery.SMS)
        // Cancelling the code screen clears the captcha. Submitting again at once gets the
        // too-many-attempts message; its wait time is left out of the check.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null)
        assertEquals("", screen.text(R.id.login_captcha).text.toString())
        screen.submit(ANNA)
        assertTrue(dialogMessage().startsWith("Too many attempts. Repeat in"))
    }

    @Test
    fun sessionErrorClearsSessionAndRetriesOncePerLogin() {
        // The stale session leads the login to clear it and send the client request once more, so
        // one login makes two client requests. The second login, on the same screen, repeats this
        // and brings the count to four.
        SessionPrefs.setSession("stale")
        val screen = login(ANNA)
        val intent = screen.codeScreen(AuthFlow.PIN, CodeDelivery.SMS)
        assertNull(SessionPrefs.getSession())
        assertEquals(2, server.requests("client").size)
        shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null)
        SessionPrefs.setSession("stale")
        screen.submit(BORIS)
        screen.codeScreen(AuthFlow.PIN, CodeDelivery.CALL)
        assertNull(SessionPrefs.getSession())
        assertEquals(4, server.requests("client").size)
    }
}
