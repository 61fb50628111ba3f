package com.norneno.vacancies

import android.app.Activity
import android.content.Intent
import android.view.*
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.vacancies.activity.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.NorneNo.SmolenskKafeMishka.R

/** Issue 3, the details: VacancyDetailsActivity + VacancyInfoBuilder, started directly with an id. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class VacancyDetailsTest : VacTestBase() {

    private fun open(id: String?) = Robolectric.buildActivity(VacancyDetailsActivity::class.java,
        Intent(getApplication(), VacancyDetailsActivity::class.java).putExtra("KEY_VACANCY_ID", id)).setup().get()

    private fun rows(activity: Activity) = (activity.findViewById<ViewGroup>(R.id.vacancyDetailsContainer)
        .getChildAt(0) as? TitleListView)?.views?.map { it.key.modelName to it.value.getText() }.orEmpty()

    private fun image(activity: Activity) = activity.findViewById<View>(R.id.vacancyDetailsImage).visibility

    @Test
    fun directStartLoadsThenShowsOnlyTheFieldsTheVacancyHasSalaryLast() {
        val courier = open("2")
        waitFor { rows(courier).isNotEmpty() }
        assertEquals(listOf(VACANCY_NAME to "Courier", VACANCY_DESCRIPTION to "Delivery of orders in the city",
            VACANCY_COUNT to "5", VACANCY_REQUIREMENTS to "Own car", VACANCY_DUTIES to "Delivering orders on time",
            VACANCY_CONDITIONS to "Flexible hours", VACANCY_SALARY to "from 0"), rows(courier))
        assertEquals(View.GONE, image(courier))

        val cook = open("1")
        assertEquals(8, rows(cook).size)
        assertEquals(VACANCY_SALARY to "from 30 000", rows(cook).last())
        assertEquals(View.VISIBLE, image(cook))
        assertEquals(listOf(VACANCY_NAME, VACANCY_DESCRIPTION, VACANCY_REQUIREMENTS), rows(open("3")).map { it.first })
    }

    @Test
    fun withoutAnIdBothScreensClose() {
        assertTrue(open(null).isFinishing)
        assertTrue(Robolectric.buildActivity(NewCandidateActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun applyOpensTheCandidateScreenAndItsOkClosesTheDetails() {
        val activity = open("1")
        waitFor { rows(activity).isNotEmpty() }
        activity.findViewById<View>(R.id.vacancyDetailsButton).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NewCandidateActivity::class.java.name, started.intent.component!!.className)
        assertEquals(5, started.requestCode)
        assertEquals("1", started.intent.getStringExtra("KEY_CANDIDATE_ID"))

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertFalse(activity.isFinishing)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }
}
