/*
 * Starts MainActivity against the stub server on a 1200 dp tall screen and checks the vacancy
 * list. It checks the seed content, the placeholder for a missing image and a tap opening the
 * details. It then checks that the second launch uses the cache, that pull-to-refresh loads again
 * and that an offline server gives the error dialog. Each check comes after waitFor and reads
 * either the shown texts or the server's request log.
 */
package com.norneno.vacancies

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.location.SettingsPrefs
import com.norneno.presentation.feature.main.MainActivity
import com.norneno.presentation.feature.vacancies.activity.VacancyDetailsActivity
import com.norneno.presentation.feature.vacancies.list.VacanciesFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.NorneNo.SmolenskKafeMishka.R
import java.io.File

/** The launcher and the vacancy list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class VacancyListTest : VacTestBase() {

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Polls until every given text is among the texts shown anywhere in the window.
     */
    private fun MainActivity.shows(vararg text: String) = waitFor { texts(window.decorView).containsAll(text.toList()) }

    /**
     * How many vacancy list requests the stub server has recorded during this test.
     */
    private val loads get() = server.requests("firm/vacancies").size

    /** Also the README's start command: prints the first screen and saves target/start.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun launcherListsTheSeedVacanciesAndATapOpensTheDetails() {
        val activity = launch()
        activity.shows("Vacancies", "Cook", "from 30 000", "Courier", "from 0", "Cashier") // the seed's vacancies
        val screen = activity.window.decorView
        println("First screen: " + texts(screen))
        // Draws the laid-out window into a bitmap and saves it as a PNG; the target folder must
        // already exist, or outputStream throws.
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(shot))
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(activity.supportFragmentManager.findFragmentByTag(MenuTypeItem.VACANCIES.fragmentTag) is VacanciesFragment)
        val image = activity.findViewById<ImageView>(R.id.item_vacancy_image).drawable as ColorDrawable
        assertEquals(activity.getColor(R.color.grey_light), image.color) // the missing image's placeholder
        waitFor { SettingsPrefs.regionalSettings?.fields?.isNotEmpty() == true }
        // Position 1 is the second seed vacancy, whose id is 2.
        activity.findViewById<RecyclerView>(R.id.vacanciesList).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VacancyDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("2", intent.getStringExtra("KEY_VACANCY_ID"))
    }

    @Test
    fun cacheThenRefreshFromServerThenOffline() {
        launch().shows("Cashier")
        // Two launches but only one recorded load: the second launch must show the list without
        // asking the server.
        val activity = launch().apply { shows("Cashier") }
        assertEquals(1, loads)

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.vacanciesListSwipe)
        // getDeclaredField throws NoSuchFieldException if SwipeRefreshLayout has no private
        // mListener field.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        // Setting isRefreshing first means the waitFor below ends only when the app clears the
        // spinner after its reload.
        swipe.isRefreshing = true
        refresh.onRefresh()
        waitFor { !swipe.isRefreshing }
        assertEquals(2, loads)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.vacanciesProgress).visibility)

        // With offline set, the stub closes each connection unanswered, so this refresh must fail
        // into the error_loading dialog.
        server.offline = true
        swipe.isRefreshing = true
        refresh.onRefresh()
        waitFor { dialog != null }
        assertEquals(string(R.string.error_loading), dialog!!.message())
    }
}
