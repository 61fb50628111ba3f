/*
 * Base for the vacancy tests: a fresh StubServer per test through the JUnit rule, a poll that
 * drives the paused main looper until a condition holds, and readers for shown texts and for the
 * latest dialog.
 */
package com.norneno.vacancies

import android.app.Dialog
import android.os.Looper
import android.view.*
import android.widget.*
import com.norneno.stub.StubServer
import org.junit.Assert.fail
import org.junit.Rule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.SmolenskKafeMishka.R
import java.time.Duration

/** The stub server, the paused main looper, and what screens and dialogs show. */
abstract class VacTestBase {
    @get:Rule
    val server = StubServer()

    fun waitFor(done: () -> Boolean) {
        // Up to 300 rounds of 16 ms looper time, about 4.8 s in all; the 10 ms real sleep lets the
        // server thread answer between rounds.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun texts(v: View): List<String> = when {
        // A hidden view adds no text, and neither does anything under it.
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun Dialog.message() = findViewById<TextView>(R.id.custom_dialog_message).text.toString()

    fun Dialog.press(title: String) = findViewById<ViewGroup>(R.id.custom_dialog_container).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }.first { (it as? Button)?.text == title }.performClick()
    }

    fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
}
