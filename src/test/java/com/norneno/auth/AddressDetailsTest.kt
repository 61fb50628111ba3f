/*
 * Drives AddressDetailsActivity under Robolectric against the stub server from AuthTestBase. Each
 * test opens the screen with an intent, fills the EditTexts found by field tag and presses save.
 * It then checks the screen's result code, the shown dialog, or the addresses the server holds for
 * ANNA. The answer to a save arrives through the main looper, so every check of its outcome goes
 * through waitFor. start() loads the regional settings first; the test that skips it expects the
 * screen to close at once.
 */
package com.norneno.auth

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.settings.PersonalField
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.location.SettingsPrefs
import com.norneno.data.prefs.SessionPrefs
import com.norneno.data.ws.api.ApiClient
import com.norneno.domain.Globals
import com.norneno.presentation.feature.address.activity.AddressDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.NorneNo.SmolenskKafeMishka.R

@RunWith(RobolectricTestRunner::class)
class AddressDetailsTest : AuthTestBase() {

    /**
     * The default intent carries no address, so the screen opens as a new one titled New address.
     * The edit test passes the intent that AddressDetailsActivity.start built instead.
     */
    private fun open(intent: Intent = Intent(Globals.app, AddressDetailsActivity::class.java)) =
        Robolectric.buildActivity(AddressDetailsActivity::class.java, intent).setup().get()

    /**
     * Fields are looked up by tag inside address_details_view, so null means the form has no field
     * of that name; the first test relies on this for "name".
     */
    private fun Activity.input(name: String): EditText? =
        findViewById<android.view.View>(R.id.address_details_view).findViewWithTag(name)

    private fun Activity.title() = findViewById<Toolbar>(R.id.address_details_toolbar).title.toString()

    private fun Activity.save() = findViewById<Button>(R.id.address_save).performClick()

    /**
     * Each stored body for ANNA is parsed with the app's own Gson, so the assertions see addresses
     * as the app reads them.
     */
    private fun stored() = server.addresses(ANNA).map { ApiClient.createGson().fromJson(it.body, Address::class.java) }

    @Test
    fun savesNewAddressWithLoadingShown() {
        // The session is set before start() so the save is made as ANNA, whose seeded address has
        // id 1; the single { it.id != 1 } below skips that address.
        SessionPrefs.setSession(ANNA_SESSION)
        start()
        val screen = open()
        assertEquals("New address", screen.title())
        assertNull(screen.input("name"))
        screen.input("street")!!.setText("Mira")
        screen.input("house")!!.setText("12")
        screen.save()
        // These are checked right after the click, before the looper runs the answer: the progress
        // shows and save is disabled while the request is pending.
        assertTrue(screen.findViewById<android.view.View>(R.id.address_progress).isShown)
        assertFalse(screen.findViewById<Button>(R.id.address_save).isEnabled)
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val added = stored().single { it.id != 1 }
        // The map holds only the filled street and house, so the empty flat field is not stored as
        // a key.
        assertEquals(mapOf("street" to "Mira", "house" to "12"), added.fields)
    }

    @Test
    fun editsTheAddressItIsStartedWith() {
        SessionPrefs.setSession(ANNA_SESSION)
        val host = start()
        // start forwards the request code, so the 7 passed here is read back from the started
        // activity.
        AddressDetailsActivity.start(host, stored().single(), 7)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        val screen = open(started.intent)
        assertEquals("Edit address", screen.title())
        // The form is filled from the address it was started with.
        assertEquals("Lenina", screen.input("street")!!.text.toString())
        assertEquals("7", screen.input("flat")!!.text.toString())
        screen.input("house")!!.setText("9")
        screen.save()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val address = stored().single()
        // The id stays 1 and there is still a single address, so editing changes that address
        // rather than adding one.
        assertEquals(1, address.id)
        assertEquals("9", address.fields["house"])
    }

    @Test
    fun emptyRequiredFieldShowsTheFormMessage() {
        start()
        val screen = open()
        screen.input("street")!!.setText("Mira")
        screen.save()
        // The form stops at the first empty required field, House: the dialog has only OK, and no
        // request reaches client/address.
        assertEquals("Fill in the field: House", dialogMessage())
        assertEquals(listOf("OK"), dialog.buttons().map { it.text.toString() })
        assertTrue(server.requests("client/address").isEmpty())
    }

    @Test
    fun closesWithoutAddressFields() {
        // With no regional settings loaded, the screen finishes at once; with settings holding
        // only a personal field, it also finishes.
        assertTrue(open().isFinishing)
        SettingsPrefs.regionalSettings = RegionalSettings(fields = listOf(PersonalField("name", "Name", PersonalFields.PERSONAL, true)))
        assertTrue(open().isFinishing)
    }

    @Test
    fun refusalOffersRepeatAndCancel() {
        // No session is set before this save, and the test expects the server to refuse it.
        start()
        val screen = open()
        screen.input("street")!!.setText("Mira")
        screen.input("house")!!.setText("1")
        screen.save()
        assertEquals("Could not save the address", dialogMessage())
        dialog.buttons().first { it.text == "Repeat" }.performClick()
        // dialogMessage(2) waits for a second dialog, so the retry's failure is a new dialog; two
        // requests in all show that Repeat sent the save again.
        assertEquals("Could not save the address", dialogMessage(2))
        assertEquals(2, server.requests("client/address").size)
        dialog.buttons().first { it.text == "Cancel" }.performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }
}
