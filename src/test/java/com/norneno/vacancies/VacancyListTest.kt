package com.norneno.vacancies

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonParser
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
import ru.NorneNo.SmolenskKafeMishka.R
import java.io.File

/** Issue 2 (the launcher) and issue 3's list: VacanciesFragment + VacancyRepository + VacancyListAdapter. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "h1200dp")
class VacancyListTest : VacTestBase() {

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private val loads get() = server.requests("firm/vacancies").size

    @Test
    fun launcherListsTheSeedVacanciesByNameAndLoadsTheSettings() {
        val names = JsonParser().parse(File("stubs/server/seed.json").readText()).asJsonObject
            .getAsJsonArray("vacancies").map { it.asJsonObject["name"].asString }
        val activity = launch()
        waitFor { texts(activity.window.decorView).containsAll(names) }
        assertTrue(activity.supportFragmentManager.findFragmentByTag(MenuTypeItem.VACANCIES.fragmentTag) is VacanciesFragment)
        waitFor { SettingsPrefs.regionalSettings?.fields?.isNotEmpty() == true }
    }

    @Test
    fun salaryLinesAndATapOpensTheDetailsFromTheCache() {
        val activity = launch()
        waitFor { texts(activity.window.decorView).containsAll(listOf("Cook", "from 30 000", "Courier", "from 0")) }

        activity.findViewById<RecyclerView>(R.id.vacanciesList).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VacancyDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("2", intent.getStringExtra("KEY_VACANCY_ID"))
        val details = Robolectric.buildActivity(VacancyDetailsActivity::class.java, intent).setup().get()
        assertTrue(texts(details.window.decorView).contains("Delivery of orders in the city"))
        assertEquals(1, loads)
    }

    @Test
    fun secondLoadUsesTheCacheAndPullToRefreshGoesToTheServer() {
        val first = launch()
        waitFor { texts(first.window.decorView).contains("Cashier") }
        val activity = launch()
        waitFor { texts(activity.window.decorView).contains("Cashier") }
        assertEquals(1, loads)

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.vacanciesListSwipe)
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        val progress = activity.findViewById<View>(R.id.vacanciesProgress)
        swipe.isRefreshing = true
        refresh.onRefresh()
        waitFor { !swipe.isRefreshing }
        assertEquals(2, loads)
        assertEquals(View.GONE, progress.visibility)

        server.offline = true
        swipe.isRefreshing = true
        refresh.onRefresh()
        waitFor { dialog != null }
        assertEquals(string(R.string.error_loading), dialog!!.message())
        assertFalse(swipe.isRefreshing)
    }
}
