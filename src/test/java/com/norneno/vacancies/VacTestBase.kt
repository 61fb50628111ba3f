package com.norneno.vacancies

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.norneno.stub.StubServer
import org.junit.Assert.fail
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.SmolenskKafeMishka.R
import java.time.Duration

/** The stub server, waiting on the paused main looper, and what screens and dialogs show. */
abstract class VacTestBase {

    @get:Rule
    val server = StubServer()

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))

    /** Runs the main looper until [done] holds; answers come from other threads. */
    fun waitFor(done: () -> Boolean) {
        repeat(300) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** The texts of the shown text views under [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The dialog on screen, if any. */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun Dialog.message(): String = findViewById<TextView>(R.id.custom_dialog_message).text.toString()

    fun Dialog.buttons(): List<Button> = findViewById<ViewGroup>(R.id.custom_dialog_container).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<Button>()
    }

    fun Dialog.press(title: String) = buttons().first { it.text == title }.performClick()

    fun string(id: Int): String = org.robolectric.RuntimeEnvironment.getApplication().getString(id)
}
