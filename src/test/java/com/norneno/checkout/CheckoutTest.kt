/*
 * Runs the location picker, ChainConfig and the order form PersonalInfoActivity under Robolectric
 * against the stub server, paying by cash, card and Google Pay. Before each test the regional
 * settings and countries are read straight from the server. place sets the location in
 * ChainConfig, addFood fills the basket and openForm starts the form from a host activity. For
 * card and 3-D Secure payments, pay drives WebPaymentActivity's web view to a back URL or presses
 * back, then passes the result code to the form. Google Pay runs through PaymentSheetActivity,
 * whose answer follows PaymentsClient.token, which is cleared after each test.
 */
package com.norneno.checkout

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.gms.wallet.PaymentSheetActivity
import com.google.android.gms.wallet.PaymentsClient
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.settings.RegionalInfo
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.location.ChainConfig
import com.norneno.data.location.SettingsPrefs
import com.norneno.data.ws.api.ApiClient
import com.norneno.data.ws.api.HttpClientProvider
import com.norneno.domain.Globals
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.norneno.stub.StubServer
import okhttp3.FormBody
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowDialog.getShownDialogs
import ru.NorneNo.SmolenskKafeMishka.R

/** The location picker, the order form, card and Google Pay payments, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    @get:Rule
    val server = StubServer()
    private lateinit var countries: List<Country>
    /**
     * This is a getter, so each use reads the basket from the app component at that moment.
     */
    private val basket get() = Globals.app.appComponent.basket
    /**
     * Redirects are not followed, so post can read the Location header a payment page answers
     * with.
     */
    private val http = HttpClientProvider.getClient().newBuilder().followRedirects(false).build()
    /**
     * The thanks shown after a paid order: the dialog message holds both sentences as one text.
     */
    private val paid = "Your order is paid Your order has been sent"
    private val notSent = "The order was not sent"

    @Before
    fun load() {
        // The cache and ChainConfig are cleared so that nothing from an earlier test carries over.
        // Settings and countries are then fetched synchronously with execute.
        ApiClient.clearCache()
        ChainConfig.reset()
        val api = ApiClient.getSecondaryApi(Globals.app)
        SettingsPrefs.regionalSettings = api.getSettings(0).execute().body()!!.regionalSettings
        countries = api.getLocations(0).execute().body()!!.countries!!
    }

    @After
    fun noToken() {
        // This clears the token a payWithGoogle call set, so it does not reach the next test.
        PaymentsClient.token = null
    }

    /** Runs the main looper until [done] holds: answers come from other threads. */
    private fun waitFor(done: () -> Boolean) {
        // It makes up to 500 rounds of idle plus a 10 ms sleep, about 5 s, before failing. waitFor
        // { true } idles the looper just once, letting posted work run.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Sets the location as the picker does. */
    private fun place(cityId: Int, districtId: Int?) {
        // The country is the one whose city list holds cityId; a districtId that is null or not in
        // that city leaves the district null.
        ChainConfig.country = countries.first { c -> c.cityList!!.any { it.id == cityId } }
        ChainConfig.city = ChainConfig.country!!.cityList!!.first { it.id == cityId }
        ChainConfig.district = ChainConfig.city!!.districts!!.firstOrNull { it.id == districtId }
    }

    private fun addFood(price: Double, count: Int = 1) {
        // One parameter is both the food's only choice and the chosen one, so the basket price is
        // price × count.
        val parameter = FoodParameter(1, "300 g", "300 g", price)
        basket.add(Food(5, "Soup", null, null, emptyList(), listOf(parameter), parameter, count))
    }

    private fun openForm(pickup: Boolean = false): PersonalInfoActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The form gets request code 1, delivery cost 0.0 and the basket sum; its start is then
        // taken from both of the host's started-activity queues.
        PersonalInfoActivity.start(host, 1, pickup, 0.0, basket.sum)
        val intent = shadowOf(host).nextStartedActivityForResult.intent.also { shadowOf(host).nextStartedActivity }
        return Robolectric.buildActivity(PersonalInfoActivity::class.java, intent).setup().get()
    }

    /** Fills the client (and, for a delivery, the address), picks the [payment] and sends. */
    private fun PersonalInfoActivity.send(payment: Int = R.id.personal_info_pay_cash, pickup: Boolean = false) {
        // Tags are the field names; a pickup fills only the client, with no street or house.
        val values = mapOf("name" to "Ann", "phone" to "79001112233") + if (pickup) mapOf() else mapOf("street" to "Lenina", "house" to "5")
        values.forEach { (tag, value) -> window.decorView.findViewWithTag<EditText>(tag).setText(value) }
        // The payment option is clicked before send, so the order goes out with that payment type.
        findViewById<Button>(payment).performClick()
        findViewById<Button>(R.id.personal_info_send).performClick()
    }

    /**
     * Only a dialog that is still showing counts, so after OK or Repeat it reads as null until the
     * next dialog appears.
     */
    private val dialog: Dialog? get() = getLatestDialog()?.takeIf { it.isShowing }

    private fun dialogMessage(): String {
        waitFor { dialog != null }
        return dialog!!.findViewById<TextView>(R.id.custom_dialog_message).text.toString()
    }

    private fun Dialog.press(title: String) = findViewById<ViewGroup>(R.id.custom_dialog_container).let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<Button>().first { it.text == title }.performClick()
    }

    /**
     * Posts the form and returns its Location header; the !! fails the test when the page does not
     * redirect.
     */
    private fun post(url: String, vararg form: Pair<String, String>): String =
        http.newCall(Request.Builder().url(url).post(FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }
            .build()).build()).execute().header("Location")!!

    /** Opens the payment screen the form started; [goTo] gives the back URL its page reaches (null: back pressed). */
    private fun PersonalInfoActivity.pay(goTo: (WebView, Intent) -> String?): Int {
        // The payment screen starts only after the order is answered, hence the wait.
        waitFor { shadowOf(this).peekNextStartedActivityForResult() != null }
        val started = shadowOf(this).nextStartedActivityForResult
        val web = Robolectric.buildActivity(WebPaymentActivity::class.java, started.intent).setup().get()
        val view = web.findViewById<WebView>(R.id.payment_d3s_view)
        val back = goTo(view, started.intent)
        // A back URL is fed straight to the web view client, so NorneNoWebView reports success or
        // failure without loading anything. A null goTo presses back instead.
        if (back == null) web.onBackPressed() else shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, back)
        assertTrue(web.isFinishing)
        // The web screen's result is passed to the form by hand, and the form then shows its
        // dialog.
        shadowOf(this).receiveResult(started.intent, shadowOf(web).resultCode, null)
        return shadowOf(web).resultCode
    }

    private fun PersonalInfoActivity.payByCard(card: String?) = pay { view, _ ->
        val url = shadowOf(view).lastLoadedUrl
        // The page must be loaded with the payment id of the latest order.
        assertEquals(ChainConfig.apiUrl + "payments/?transaction_id=${server.orders().last().paymentId}", url)
        // The page is also fetched over HTTP, checking its content and not only its URL.
        assertTrue(http.newCall(Request.Builder().url(url).build()).execute().body!!.string().contains("Pay"))
        // Posting the card returns the back URL; a null card returns null, which presses back.
        card?.let { post(url, "card" to it) }
    }

    /** Sends with Google Pay; the stand-in's sheet answers with [token]. */
    private fun PersonalInfoActivity.payWithGoogle(token: String?) {
        // The token decides the sheet's answer: null, empty or a card JSON give the three cases of
        // the Google Pay test.
        PaymentsClient.token = token
        assertTrue(findViewById<View>(R.id.personal_info_pay_google).isShown)
        send(R.id.personal_info_pay_google)
        val sheet = shadowOf(this).nextStartedActivityForResult
        val answer = shadowOf(Robolectric.buildActivity(PaymentSheetActivity::class.java, sheet.intent).setup().get())
        // The sheet's result code and data are handed to the form by hand.
        shadowOf(this).receiveResult(sheet.intent, answer.resultCode, answer.resultIntent)
    }

    private fun card(number: String) = "{\"card\":\"$number\"}"

    @Test
    fun pickedDistrictSetsTheLocationThatPrefsKeepUntilReset() {
        // The picker opened offline shows the connection error; the second, opened online, lists
        // one row per district.
        server.offline = true
        Robolectric.buildActivity(LocationActivity::class.java).setup()
        assertEquals("Loading error. Check your internet connection", dialogMessage())
        server.offline = false
        val picker = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        val list = picker.findViewById<ListView>(R.id.location_list)
        waitFor { (list.adapter?.count ?: 0) > 0 }
        val rows = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        assertEquals(listOf("Smolensk, Center", "Vyazma, East", "Vyazma, Closed", "Minsk, Central"), rows)
        // Row 3 is Minsk, Central; picking it finishes the picker with RESULT_OK.
        list.performItemClick(null, 3, 0)
        assertTrue(shadowOf(picker).resultCode == RESULT_OK && picker.isFinishing)
        // A fresh read: the values come back from the prefs.
        listOf("cachedCountry", "cachedCity", "cachedDistrict").forEach {
            // These fields are private, so reflection nulls them; the getters below then return
            // the values the picker stored in the prefs.
            ChainConfig::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        with(ChainConfig) {
            // All values derived from the location are compared as one list, so a mismatch shows
            // the whole set.
            assertEquals(listOf("Belarus", 3, 31, 30, 2, "Br", "BYN", 2, "B", "dd.MM.yyyy HH:mm", "dd.MM.yyyy", "#,##0.00",
                listOf("Nemiga 3"), 5.0, true, "Europe/Minsk", "minsk"),
                listOf(country?.name, cityId, districtId, branchId, getChainId(), currencyText, currencyCode, currencyRound,
                    bonusCurrencyText, dateFormat, timeFormat, costFormat, pickupAddresses?.map { it.address },
                    deliveryInfo?.price, isDeliveryAvailable, timeZone.id, getZoneName()))
            // With phoneMask off, the mask and regex are null, and getPhoneMask(true) still gives
            // the country's mask. In city 1 with it on, the mask changes and the regex asks for
            // exactly ten digits.
            SettingsPrefs.regionalSettings = RegionalSettings(RegionalInfo(phoneMask = false))
            assertEquals(listOf(null, null, "([00]) [000] [00] [00]"), listOf(getPhoneMask(false), getPhoneRegex(), getPhoneMask(true)))
            place(1, 11)
            SettingsPrefs.regionalSettings = RegionalSettings(RegionalInfo(phoneMask = true))
            assertEquals(listOf("([000]) [000] [0000]", "^\\d{10}$"), listOf(getPhoneMask(false), getPhoneRegex()))
            // reset clears the location, and delivery is then unavailable.
            reset()
            assertEquals(listOf(null, null, null, false), listOf(country, city, district, isDeliveryAvailable))
        }
    }

    @Test
    fun cashOrderIsStoredAndItsThanksClearsTheBasket() {
        place(1, 11)
        addFood(300.0, 2)
        val form = openForm()
        // The sum is price × count, 300 × 2 = 600, which is also the total since the basket holds
        // nothing else.
        assertEquals("Soup × 2: 600 ₽\nTotal: 600 ₽", form.findViewById<TextView>(R.id.personal_info_summary).text.toString())
        form.send()
        assertEquals("Your order has been sent", dialogMessage())
        val order = server.orders().single()
        val item = order.body["items"].asJsonArray.single().asJsonObject
        // The stored body is checked field by field: sum 600.0, cash, district 11 from place, the
        // client and street from the form, and one item of food 5 with count 2.
        assertEquals(listOf("placed", 600.0, "cash", 11, "Ann", "Lenina", 5, 2),
            listOf(order.status, order.body["sum"].asDouble, order.body["payment_type"].asString, order.body["district_id"].asInt,
                order.body["client"].asJsonObject["name"].asString,
                order.body["address"].asJsonObject["fields"].asJsonObject["street"].asString, item["food_id"].asInt, item["count"].asInt))
        // Pressing OK on the thanks clears the basket and closes the form.
        dialog!!.press("OK")
        assertTrue(basket.isEmpty && form.isFinishing)
    }

    @Test
    fun noInternetOffersARetryThatResendsAndBelowTheLeastSumIsNotSent() {
        place(1, 11)
        addFood(300.0)
        server.offline = true
        // The first send fails offline with a Repeat option; the resend of a 300 sum reaches the
        // server, which stores one order marked failed, and the form shows notSent.
        openForm().send()
        assertEquals("No internet connection: the order was not sent", dialogMessage())
        server.offline = false
        dialog!!.press("Repeat")
        assertEquals(notSent, dialogMessage())
        assertEquals("failed", server.orders().single().status)
    }

    @Test
    fun cardPaymentEndsByThePageBackUrls() {
        place(1, 11)
        addFood(600.0)
        val form = openForm()
        form.send(R.id.personal_info_pay_card)
        // Each send makes a new order and payment page. The first card pays. The second makes the
        // payment screen finish with result code 14 and the form show notSent.
        assertEquals(RESULT_OK, form.payByCard("4111111111111111"))
        assertEquals(paid, dialogMessage())
        form.send(R.id.personal_info_pay_card)
        assertEquals(14, form.payByCard("4000000000000002"))
        assertEquals(notSent, dialogMessage())
        form.send(R.id.personal_info_pay_card)
        // A null card presses back, giving RESULT_CANCELED; this order stays pending.
        assertEquals(RESULT_CANCELED, form.payByCard(null))
        // One idle lets any dialog the cancel would post appear; only the two earlier dialogs are
        // counted.
        waitFor { true }
        assertEquals(2, getShownDialogs().size)
        assertEquals(listOf("paid", "failed", "pending"), server.orders().map { it.status })
    }

    @Test
    fun googlePayCancelSendsNothingNoTokenIsAnErrorATokenPays() {
        place(1, 11)
        addFood(600.0)
        val form = openForm()
        // A null token ends the sheet with no dialog. An empty token shows the Google Pay failure.
        // Neither sends a payment request.
        form.payWithGoogle(null)
        waitFor { true }
        assertNull(dialog)
        form.payWithGoogle("")
        assertEquals("Google Pay payment failed", dialogMessage())
        assertTrue(server.requests("payment").isEmpty())
        form.payWithGoogle(card("4111111111111111"))
        // The first paid Google Pay order promises an operator call, and its encrypted_data holds
        // the token as given.
        waitFor { getShownDialogs().size == 2 }
        assertEquals("Your order is paid An operator will contact you in 15 minutes", dialogMessage())
        assertEquals(card("4111111111111111"), server.orders().last().body["encrypted_data"].asString)
        form.payWithGoogle(card("4242424242424242")) // a permanent client now
        waitFor { getShownDialogs().size == 3 }
        assertEquals(paid, dialogMessage())
    }

    @Test
    fun googlePayThreeDsGoesThroughThePageAndDeclinedIsNotSent() {
        place(1, 11)
        addFood(600.0)
        val form = openForm()
        // This card leads to 3-D Secure. The page must post the form's PaReq as a hidden input.
        // pay then answers at TermUrl with MD and a PaRes built from PaReq, and the redirect it
        // gets back is the back URL.
        form.payWithGoogle(card("4000000000003220"))
        assertEquals(RESULT_OK, form.pay { view, intent ->
            val form3ds = intent.getParcelableExtra<D3S>("EXTRA_3DS_GP")!!.params
            assertTrue(shadowOf(view).lastLoadDataWithBaseURL.data.contains("value=\"${form3ds["PaReq"]}\""))
            post(form3ds["TermUrl"]!!, "MD" to form3ds["MD"]!!, "PaRes" to "Y" + form3ds["PaReq"])
        })
        assertEquals(paid, dialogMessage())
        // Offline, the order fails with the connection dialog; Repeat, once online again, pays it,
        // so the second order is paid.
        server.offline = true
        form.payWithGoogle(card("4111111111111111"))
        waitFor { getShownDialogs().size == 2 }
        assertEquals("No internet connection: the order was not sent", dialogMessage())
        server.offline = false
        dialog!!.press("Repeat")
        waitFor { getShownDialogs().size == 3 }
        assertEquals(paid, dialogMessage())
        // The third card's order is stored as failed, and the form shows notSent.
        form.payWithGoogle(card("4000000000000002"))
        waitFor { getShownDialogs().size == 4 }
        assertEquals(notSent, dialogMessage())
        assertEquals(listOf("paid", "paid", "failed"), server.orders().map { it.status })
    }

    @Test
    fun closedPlaceThanksPromisesACallOnOpening() {
        // In city 2, district 22, the thanks says the place will call when it opens.
        place(2, 22)
        addFood(600.0)
        openForm().payWithGoogle(card("4111111111111111"))
        assertEquals("Your order is paid We will contact you when we open", dialogMessage())
    }

    @Test
    fun pickupOffersThePointsOrClosesAndWithoutADistrictOpensThePicker() {
        addFood(100.0)
        place(2, 21)
        // With city 2, district 21, the pickup form finishes at once.
        assertTrue(openForm(pickup = true).isFinishing)
        place(1, null)
        // Without a district, the form lists city 1's pickup points; the second one, Mira 5, is
        // sent as pickup_address_id 2.
        val form = openForm(pickup = true)
        val points = form.findViewById<RadioGroup>(R.id.personal_info_pickup)
        assertEquals(listOf("Lenina 1", "Mira 5"), (0 until points.childCount).map { (points.getChildAt(it) as RadioButton).text })
        points.getChildAt(1).performClick()
        form.send(pickup = true)
        waitFor { shadowOf(form).peekNextStartedActivity() != null }
        // After this send the form opens LocationActivity, and no dialog is shown.
        assertEquals(LocationActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        assertEquals(2, server.orders().single().body["pickup_address_id"].asInt)
        assertNull(dialog)
        basket.clear()
        // With an empty basket the form finishes at once.
        assertTrue(openForm().isFinishing)
    }
}
