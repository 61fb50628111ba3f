/*
 * Tests how ErrorHandler reacts to each exception type when a DataLoader on a launched
 * MainActivity receives it. Each case checks the dialog shown and what its button does: finish the
 * host, open LocationActivity, recreate the host, empty the basket, or call a phone number. Two
 * types instead give a toast or clear the session with no dialog. raise and press both run the
 * main looper, because the dialog is posted, not shown at once.
 */
package com.norneno.errors

import android.app.Activity
import android.content.Intent
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.location.ChainConfig
import com.norneno.data.prefs.SessionPrefs
import com.norneno.data.ws.api.ApiClient
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.Globals
import com.norneno.domain.async.callbacks.DataLoader
import com.norneno.domain.exception.*
import com.norneno.presentation.feature.locations.activity.LocationActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.NorneNo.SmolenskKafeMishka.R
import java.io.File

/** ErrorHandler: each error handed to a screen's DataLoader gives its dialog and action. */
@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest : ErrTestBase() {

    /** The message of the one dialog that [error] handed to a DataLoader of [host] shows. */
    private fun raise(host: Activity, error: Throwable): String {
        // Counting dialogs before and after proves that exactly one new dialog came from this
        // error.
        val before = shownDialogs()
        DataLoader<Any>(host).onError(error)
        // The dialog is posted to the paused main looper, so it appears only after idling.
        idle()
        assertEquals(before + 1, shownDialogs())
        return latest.text(R.id.custom_dialog_message).text.toString()
    }

    /**
     * Expects exactly one button; single throws if there are none or several.
     */
    private fun press(host: Activity, error: Throwable) =
        raise(host, error).also { latest.buttons().single().performClick(); idle() }

    @Test
    fun finishingErrors() {
        // FoodNotStockException with a stock of 1 finishes the host here, while a stock of 0
        // reloads the screen in reloadingErrors.
        listOf(ChainNotWorkException(), ClientNoFoundException(), WorkTimeException(), EmptyFoodException(), ConnectionException(),
            DebugErrorException("dbg"), UnknownException("odd"), FoodNotStockException("Pizza", 3, 1)).forEach {
            // A fresh host for each error, since these errors finish it.
            val host = launch()
            val message = press(host, it)
            assertFalse(shadowOf(latest).isCancelable)
            // orEmpty lets an exception with no message pass the contains check.
            assertTrue(it.toString(), host.isFinishing && message.contains(it.message.orEmpty()))
        }
    }

    @Test
    fun blockedDevice() {
        val host = launch()
        assertEquals("You are blocked for 5 minutes", raise(host, DeviceBlockedException("5", "+79001234567")))
        // With minutes and a phone, there are two buttons: call first, then close.
        val (call, close) = latest.buttons()
        call.performClick()
        val dial = shadowOf(host).nextStartedActivity
        // The call button opens a tel: URI with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW to "tel:+79001234567", dial.action to dial.data.toString())
        assertTrue("call keeps the dialog", latest.isShowing)
        close.performClick()
        assertTrue(host.isFinishing)

        val other = launch()
        // Without a phone, and also with this second pair of values, only one button is shown.
        listOf(DeviceBlockedException("5", null), DeviceBlockedException("soon", "+7")).forEach {
            raise(other, it)
            assertEquals(1, latest.buttons().size)
        }
    }

    @Test
    fun locationErrorsOpenThePicker() {
        // Reads the stub's seed file through a path relative to the working directory, with the
        // same Gson the app uses.
        val country = ApiClient.createGson().fromJson(File("stubs/server/seed.json").readText(),
            LocationsResponse::class.java).countries!![0]
        ChainConfig.country = country
        ChainConfig.city = country.cityList!![0]
        ChainConfig.district = ChainConfig.city!!.districts!![0]
        val host = launch()
        // The message includes the delivery hours of the chosen district.
        assertEquals("We deliver from 00:00 to 24:00. Please choose another location", press(host, InfoDeliveryException()))
        assertEquals(LocationActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        press(host, FindLocationException())
        assertEquals(LocationActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        // Both location errors open the picker without finishing the host.
        assertFalse(host.isFinishing)
    }

    @Test
    fun reloadingErrors() {
        listOf(FindItemException("7") to "Item not found: 7",
            FoodNotStockException("Pizza", 3, 0) to "Pizza: ordered 3, in stock 0").forEach { (error, text) ->
            val host = launch()
            assertEquals(text, press(host, error))
            // A recreate destroys the activity without marking it finishing.
            assertTrue("recreated, not finished", host.isDestroyed && !host.isFinishing)
        }
    }

    @Test
    fun cartApiAndSession() {
        val host = launch()
        val basket = Globals.app.appComponent.basket
        val size = FoodParameter(1, "L", "Large", 10.0)
        // One item in the basket, so emptying it is visible.
        basket.add(Food(1, "Pizza", null, null, emptyList(), listOf(size), size))
        press(host, CartNotArrayException())
        assertTrue(basket.isEmpty)

        DataLoader<Any>(host).onError(DeprecatedApiException())
        // This error gives a toast, not a dialog.
        assertEquals(host.getString(R.string.error_not_support_api), ShadowToast.getTextOfLatestToast())

        SessionPrefs.setSession("old")
        val before = shownDialogs()
        DataLoader<Any>(host).onError(SessionNotFountException())
        idle()
        assertNull(SessionPrefs.getSession())
        // A missing session clears the stored one, and no dialog is shown.
        assertEquals(before, shownDialogs())
    }
}
