package com.norneno.auth

import android.app.Dialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.norneno.data.location.SettingsPrefs
import com.norneno.presentation.feature.main.MainActivity
import com.norneno.stub.StubServer
import org.junit.Assert.fail
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.SmolenskKafeMishka.R

/** The stub server, the app's start for the regional settings, waiting and the shown dialog. */
abstract class AuthTestBase {

    @get:Rule
    val server = StubServer()

    /** Runs the main looper until [done] holds; answers come from other threads. */
    fun waitFor(done: () -> Boolean) {
        // Up to 500 rounds with a 10 ms sleep each, so about five seconds before the test fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** The launcher, once it has loaded the regional settings into SettingsPrefs. */
    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { waitFor { SettingsPrefs.regionalSettings != null } }

    /** The message of the dialog shown last, once [count] dialogs have been shown. */
    fun dialogMessage(count: Int = 1): String {
        // count is every dialog shown so far in the test, not the newly opened ones, so each later
        // dialog needs the next total.
        waitFor { ShadowDialog.getShownDialogs().size == count }
        return dialog.findViewById<TextView>(R.id.custom_dialog_message).text.toString()
    }

    /**
     * This is the latest dialog even after it has been dismissed, which is why dialogMessage waits
     * on the count.
     */
    val dialog: Dialog get() = ShadowDialog.getLatestDialog()

    /**
     * Only Button children are kept, so any other view in the container is skipped.
     */
    fun Dialog.buttons(): List<Button> = findViewById<ViewGroup>(R.id.custom_dialog_container).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<Button>()
    }

    companion object {
        const val ANNA = "79001234567"
        const val BORIS = "79007654321"
        const val ANNA_SESSION = "seed-session-anna"
        const val CAPTCHA = "4812"
    }
}
