/*
 * Tests BaseFragment as the vacancies fragment hosted by MainActivity, together with the
 * showDialog and showToast extensions, under Robolectric. The stub server and the ChainConfig
 * reset come from ErrTestBase. Dialogs are inspected through ShadowDialog's latest dialog: its
 * title and message views and the buttons inside its custom container. DebugFlags and a finishing
 * host are both covered as cases where no dialog appears.
 */
package com.norneno.errors

import android.content.Intent
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView
import android.widget.Toast
import com.norneno.data.debug.DebugFlags
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.location.ChainConfig
import com.norneno.domain.Globals
import com.norneno.events.EventBus
import com.norneno.extensions.showDialog
import com.norneno.extensions.showToast
import com.norneno.presentation.base.dialog.addButton
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.NorneNo.SmolenskKafeMishka.R

/** BaseFragment (the launcher's vacancies fragment) and the dialog and toast extensions. */
@RunWith(RobolectricTestRunner::class)
class BaseFragmentDialogsTest : ErrTestBase() {

    /**
     * Read on every access, so each use sees the current application's component.
     */
    private val component get() = Globals.app.appComponent

    /**
     * Looks the fragment up by the VACANCIES menu item's tag; the cast fails if that fragment is
     * not a BaseFragment.
     */
    private fun fragmentOf(host: MainActivity) =
        host.supportFragmentManager.findFragmentByTag(MenuTypeItem.VACANCIES.fragmentTag) as BaseFragment

    @Test
    fun fragmentLifecycleAndMissingHandler() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragment = fragmentOf(controller.get())
        // The fragment holds the same controller instance the app component provides.
        assertSame(component.norneNoController, fragment.norneNoController)
        assertTrue(EventBus.isRegistered(fragment))
        // Makes Robolectric throw ActivityNotFoundException for intents nothing resolves, so the
        // fragment's handling of a missing app runs on the next line.
        shadowOf(Globals.app).checkActivities(true)
        fragment.startActivity(Intent("com.norneno.NO_SUCH_ACTION"))
        assertEquals(fragment.getString(R.string.error_not_found_application), ShadowToast.getTextOfLatestToast())
        controller.pause().stop()
        // After pause and stop, the fragment is no longer on the EventBus.
        assertFalse(EventBus.isRegistered(fragment))
    }

    @Test
    fun staleLocationRestartsAtThePicker() {
        // Writes "999" under KEY_2 before launch, so MainActivity starts with a stored location
        // that counts as stale.
        ChainConfig.putString("KEY_2", "999")
        // Adds a favourite, so the test can check that the restart clears favourites too.
        component.favoritesSync.addFavorite(3)
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(host.getString(R.string.error_old_locations), ShadowToast.getTextOfLatestToast())
        // On a stale location, the host shows a toast, finishes and starts LocationActivity.
        assertTrue(host.isFinishing)
        assertEquals(LocationActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        assertFalse(component.favoritesSync.isFavorite(3))
        // The key is left holding the string "null", not removed, so even with a null default the
        // read returns "null".
        assertEquals("null", ChainConfig.getString("KEY_2", null))
    }

    @Test
    fun dialogsAndToast() {
        val host = launch()
        host.showDialog("Hello")
        // A message with no title still shows the platform's default alert title.
        assertEquals(host.getString(android.R.string.dialog_alert_title), latest.text(R.id.custom_dialog_title).text)
        host.showDialog { addButton("Only") }
        // With no title and no message, the title view is hidden.
        assertEquals(View.GONE, latest.text(R.id.custom_dialog_title).visibility)

        val clicks = mutableListOf<String>()
        host.showDialog("Pick") {
            addButton("A") { clicks += "A" }
            // The false argument keeps the dialog open after B is clicked, as the clicks below
            // show.
            addButton("B", false) { clicks += "B" }
            addButton("C")
        }
        val buttons = latest.buttons()
        assertEquals(listOf("A", "B", "C"), buttons.map { it.text.toString() })
        // Every button except the last gets a bottom margin.
        assertEquals(listOf(true, true, false), buttons.map { (it.layoutParams as MarginLayoutParams).bottomMargin > 0 })
        buttons[1].performClick()
        assertTrue(latest.isShowing)
        buttons[0].performClick()
        assertFalse(latest.isShowing)
        assertEquals(listOf("B", "A"), clicks)

        val custom = TextView(host)
        host.showDialog(title = "View", view = custom, cancelable = false) { addButton("OK") }
        // The custom view is added to the dialog's button container.
        assertSame(latest.findViewById<View>(R.id.custom_dialog_container), custom.parent)
        assertEquals(host.resources.getDimensionPixelSize(R.dimen.spacing_big), (custom.layoutParams as MarginLayoutParams).bottomMargin)
        assertFalse(shadowOf(latest).isCancelable)

        val shown = shownDialogs()
        DebugFlags.setDialogsDisabled(true)
        // While dialogs are disabled, the builder block never runs, otherwise fail would throw.
        host.showDialog("No") { fail("not built") }
        DebugFlags.setDialogsDisabled(false)
        host.finish()
        // A finishing host shows no dialog either; the count check below covers both calls.
        host.showDialog("No")
        assertEquals(shown, shownDialogs())

        // The fragment's showToast uses the given string resource and duration.
        fragmentOf(host).showToast(R.string.error_connection, Toast.LENGTH_LONG)
        assertEquals(host.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast())
    }
}
