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

/** The stub server, waiting on the paused main looper, and what screens and dialogs show. */
abstract class VacTestBase {

    @get:Rule
    val server = StubServer()

    /** Runs the main looper until [done] holds; answers come from other threads. */
    fun waitFor(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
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

    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun Dialog.message() = findViewById<TextView>(R.id.custom_dialog_message).text.toString()

    fun Dialog.buttons() = findViewById<ViewGroup>(R.id.custom_dialog_container).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<Button>()
    }

    fun Dialog.press(title: String) = buttons().first { it.text == title }.performClick()

    fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
}
