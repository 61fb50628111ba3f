package com.norneno.vacancies

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norneno.presentation.feature.main.MainActivity
import com.norneno.presentation.feature.vacancies.activity.VacancyDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.NorneNo.SmolenskKafeMishka.R

/** Issue 3, the list: VacanciesFragment + VacancyRepository + VacancyListAdapter. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "h1200dp")
class VacancyListTest : VacTestBase() {

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a ->
        waitFor { texts(a.window.decorView).contains("Cashier") }
    }

    private val loads get() = server.requests("firm/vacancies").size

    @Test
    fun listShowsSalariesAndATapOpensTheDetailsFromTheCache() {
        val activity = launch()
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Cook", "from 30 000", "Courier", "from 0")))

        activity.findViewById<RecyclerView>(R.id.vacanciesList).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VacancyDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("2", intent.getStringExtra("KEY_VACANCY_ID"))

        val details = Robolectric.buildActivity(VacancyDetailsActivity::class.java, intent).setup().get()
        assertTrue(texts(details.window.decorView).contains("Courier"))
        assertEquals(1, loads)
    }

    @Test
    fun secondLoadUsesTheCacheAndPullToRefreshGoesToTheServer() {
        launch()
        val activity = launch()
        assertEquals(1, loads)

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.vacanciesListSwipe)
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        val progress = activity.findViewById<View>(R.id.vacanciesProgress)
        swipe.isRefreshing = true
        refresh.onRefresh()
        assertEquals(View.GONE, progress.visibility)
        waitFor { !swipe.isRefreshing }
        assertEquals(2, loads)
        assertEquals(View.GONE, progress.visibility)

        server.offline = true
        swipe.isRefreshing = true
        refresh.onRefresh()
        waitFor { dialog != null }
        assertEquals(string(R.string.error_loading), dialog!!.message())
        assertFalse(swipe.isRefreshing)
        assertTrue(texts(activity.window.decorView).contains("Cook"))
    }
}
