/*
 * Tests ApiClient under Robolectric against the StubServer rule: which base URL each client uses,
 * how long a built client is cached, which headers each sends, and how its Gson adapters read
 * dates, images, work times, settings and error answers. The country list comes from the stub
 * through the primary API, and a country, city or district picked from it is written into
 * ChainConfig, which the clients read. ChainConfig and the client cache are global, so both are
 * cleared around every test. A built client keeps the zone it saw until clearCache, so a test must
 * clear the cache after changing the country.
 */
package com.norneno.data.ws

import com.norneno.data.dto.Image
import com.norneno.data.dto.about.AboutWorkTime
import com.norneno.data.dto.about.SocialNetwork
import com.norneno.data.dto.locations.Country
import com.norneno.data.location.ChainConfig
import com.norneno.data.prefs.SessionPrefs
import com.norneno.data.storage.LocationStorage
import com.norneno.data.ws.api.ApiClient
import com.norneno.domain.exception.ClientFieldsException
import com.norneno.domain.exception.serverException
import com.norneno.stub.StubServer
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Date

/** API client: base URL, cache, headers and the Gson adapters, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    /**
     * Serves the API calls and records each request, so tests can read back the headers and bodies
     * the client sent.
     */
    @get:Rule
    val server = StubServer()

    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs both before and after each test, so a selected country or a cached client from one test
     * never reaches the next.
     */
    @Before
    @After
    fun clean() {
        ChainConfig.reset()
        ApiClient.clearCache()
    }

    /**
     * Executes a real call to the stub; a missing body or country list fails the test with a
     * NullPointerException.
     */
    private fun countries() = ApiClient.getApi(context).getLocations(0).execute().body()!!.countries!!

    /**
     * Only builds the call and reads the URL it would hit; nothing is sent.
     */
    private fun host(secondary: Boolean) =
        (if (secondary) ApiClient.getSecondaryApi(context) else ApiClient.getApi(context)).getVacancies(0).request().url

    @Test
    fun baseUrlFollowsTheZoneAndClearCacheRebuilds() {
        // After a reset no country is chosen, and the primary client falls back to the smolensk
        // zone host.
        assertEquals("https://smolensk.api-server.example/api/main/v17/firm/vacancies?timestamp=0", host(false).toString())
        val api = ApiClient.getApi(context)
        // Changes the zone, but the client built on the line above has already captured the old
        // one.
        ChainConfig.country = countries().first { it.zone == "minsk" }

        // Cached until cleared: the old zone stays.
        assertSame(api, ApiClient.getApi(context))
        assertEquals("smolensk.api-server.example", host(false).host)
        ApiClient.clearCache()
        // After clearCache, getApi builds a new instance and reads the current zone again.
        assertNotSame(api, ApiClient.getApi(context))
        assertEquals("minsk.api-server.example", host(false).host)
        // The secondary API ignores the country's zone.
        assertEquals("smolensk.api-server.example", host(true).host)
    }

    @Test
    fun headersReachTheServer() {
        val session = server.newSession("79001234567")
        SessionPrefs.setSession(session)
        val minsk = countries().first { it.zone == "minsk" }
        ChainConfig.country = minsk
        ChainConfig.city = minsk.cityList!!.first()

        ApiClient.getApi(context).getVacancies(0).execute()
        ApiClient.getSecondaryApi(context).getVacancies(0).execute()

        // The destructuring expects the stub to record the primary request first and the secondary
        // one second.
        val (primary, secondary) = server.requests("firm/vacancies")
        assertEquals(session, primary.headers["session"])
        assertEquals("2", primary.headers["chain-id"])
        assertEquals("3", primary.headers["city-id"])
        assertEquals(session, secondary.headers["session"])
        // The secondary client sends its own chain-id and no city-id, whatever city ChainConfig
        // holds.
        assertEquals("1", secondary.headers["chain-id"])
        assertNull(secondary.headers["city-id"])
    }

    @Test
    fun adaptersParseWhatTheServerSends() {
        val minsk = countries().first { it.zone == "minsk" }.cityList!!.first()
        val hours = minsk.districts!!.first().deliveryInfo!!.workTime!!
        assertEquals("11:00", hours.periodOf(Calendar.MONDAY)!!.startText)
        assertEquals("22:00", hours.periodOf(Calendar.FRIDAY)!!.endText)
        // A day the stub gives no hours for has no period, so periodOf returns null.
        assertNull(hours.periodOf(Calendar.SUNDAY))
        // contains takes minutes since midnight: 11 * 60 = 660 is 11:00, inside Saturday's period,
        // and 23 * 60 = 1380 is 23:00, outside it.
        assertTrue(minsk.workTime!!.periodOf(Calendar.SATURDAY)!!.contains(11 * 60))
        assertFalse(minsk.workTime!!.periodOf(Calendar.SATURDAY)!!.contains(23 * 60))
        // "24:00" closes the day: open around the clock.
        val smolensk = countries().first().cityList!!.first()
        // 24 * 60 - 1 = 1439 is 23:59, the last minute before the "24:00" close.
        assertTrue(smolensk.workTime!!.periodOf(Calendar.MONDAY)!!.contains(24 * 60 - 1))

        val settings = ApiClient.getApi(context).getSettings(0).execute().body()!!
        assertEquals("1234567890", settings.fbSettings!!.appId)
        assertTrue(settings.fbSettings!!.enabled)

        // A new client without the required fields: error 23 carries the field error.
        val answer = ApiClient.getApi(context).signIn(JsonObject().apply {
            // Gives a phone and captcha but no name, so the stub answers with error 23 instead of
            // signing in.
            addProperty("phone", "79005550000")
            addProperty("captcha", "4812")
        }).execute().body()!!
        // Turns the answer's code, message and data into a typed exception; the cast fails the
        // test if the code maps to another type.
        val error = serverException(answer.errorCode, answer.errorMessage, answer.errorData) as ClientFieldsException
        assertEquals(setOf("name"), error.fieldError!!.fields.keys)
        assertEquals("Enter Name", error.fieldError!!.fields["name"])
    }

    @Test
    fun adaptersForDatesImagesAndAboutData() {
        // The same Gson with the custom adapters the clients use, so adapters can be checked
        // without a server.
        val gson = ApiClient.createGson()
        val date = gson.fromJson("\"2024-03-05 17:45:10\"", Date::class.java)
        // Calendar.set does not clear the current milliseconds, so they are zeroed by hand. MARCH
        // is month 2 counted from zero, matching "03". The expected value uses the default time
        // zone.
        assertEquals(Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 17, 45, 10); set(Calendar.MILLISECOND, 0) }.time, date)
        // An empty string gives null instead of a parse error.
        assertNull(gson.fromJson("\"\"", Date::class.java))

        val image = gson.fromJson("{\"portrait\":\"p.png\"}", Image::class.java)
        // Only portrait is given, and landscape falls back to it.
        assertEquals("p.png", image.landscape)
        // A bare string instead of an object fills portrait.
        assertEquals("p.png", gson.fromJson("\"p.png\"", Image::class.java).portrait)

        val network = gson.fromJson("\"https://www.instagram.com/norneno\"", SocialNetwork::class.java)
        // A bare URL string is enough to fill the type.
        assertEquals("instagram", network.type)
        val week = gson.fromJson("{\"sunday\":\"closed\",\"monday\":\"10-22\"}", AboutWorkTime::class.java)
        // Monday comes out before Sunday although the JSON lists Sunday first, and the "closed"
        // day is still kept as a key.
        assertEquals(listOf(Calendar.MONDAY, Calendar.SUNDAY), week.days.keys.toList())
    }

    @Test
    fun storedLocationReadsBackAndGoesStaleWhenItsCityIsGone() {
        val russia = countries().first()
        ChainConfig.country = russia
        ChainConfig.city = russia.cityList!!.first()
        ChainConfig.district = ChainConfig.city!!.districts!!.first()
        // The stored country goes through the work time adapters both ways.
        val stored = ApiClient.createGson().fromJson(ChainConfig.serialize(russia), Country::class.java)
        // Minute 0, midnight, is inside Monday's period after the round trip.
        assertTrue(stored.cityList!!.first().districts!!.first().deliveryInfo!!.workTime!!.periodOf(Calendar.MONDAY)!!.contains(0))
        assertEquals("00:00", ChainConfig.startHour)
        assertEquals("24:00", ChainConfig.endHour)
        // The chosen city and district exist in the chosen country, so nothing is reported stale.
        assertFalse(LocationStorage.hasOldLocations())

        // Next start: the stored country no longer holds the stored city.
        ChainConfig.reset()
        // Same id and zone, but the first city is dropped.
        ChainConfig.country = Country(id = russia.id, zone = russia.zone, cityList = russia.cityList!!.drop(1))
        ChainConfig.putString("KEY_2", "1")
        // With the country missing that city and KEY_2 set to "1", hasOldLocations reports a stale
        // location.
        assertTrue(LocationStorage.hasOldLocations())
    }
}
