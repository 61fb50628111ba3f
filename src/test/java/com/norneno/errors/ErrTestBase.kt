package com.norneno.errors

import android.app.Dialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.location.ChainConfig
import com.norneno.presentation.feature.main.MainActivity
import com.norneno.stub.StubServer
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.SmolenskKafeMishka.R
import java.time.Duration

/** The stub server, the launcher screen as host, and waiting on the paused main looper. */
abstract class ErrTestBase {

    /**
     * A JUnit rule, so the stub server is set up and torn down around every test.
     */
    @get:Rule
    val server = StubServer()

    /**
     * ChainConfig outlives a single test, so a location chosen by one test must not reach the
     * next.
     */
    @Before
    fun forgetLocation() = ChainConfig.reset()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Moves the paused looper clock forward by ms and runs whatever falls due in that time.
     */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until [done]; answers come from other threads, hence the short sleeps. */
    fun waitFor(done: () -> Boolean) {
        // 500 rounds with a 10 ms sleep each give other threads about 5 seconds before the test
        // fails.
        repeat(500) { idle(); if (done()) return; Thread.sleep(10) }
        fail("timed out")
    }

    /** The launcher activity once its vacancies are shown. */
    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a ->
        waitFor { (a.findViewById<RecyclerView>(R.id.vacanciesList)?.adapter?.itemCount ?: 0) > 0 }
    }

    fun shownDialogs() = ShadowDialog.getShownDialogs().size

    val latest: Dialog get() = ShadowDialog.getLatestDialog()

    fun Dialog.text(id: Int) = findViewById<TextView>(id)

    fun Dialog.buttons() = findViewById<ViewGroup>(R.id.custom_dialog_container).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<Button>()
    }
}
