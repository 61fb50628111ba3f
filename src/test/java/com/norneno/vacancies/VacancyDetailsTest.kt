/*
 * Drives VacancyDetailsActivity against the stub server's seed. It checks which fields the details
 * list shows and in what order, and that a start with no id finishes at once. It also checks that
 * applying opens the candidate screen and that the details screen closes once that screen reports
 * success.
 */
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
import ru.NorneNo.SmolenskKafeMishka.R

/** The vacancy details. */
@RunWith(RobolectricTestRunner::class)
class VacancyDetailsTest : VacTestBase() {

    private fun open(id: String?) = Robolectric.buildActivity(VacancyDetailsActivity::class.java,
        Intent(getApplication(), VacancyDetailsActivity::class.java).putExtra("KEY_VACANCY_ID", id)).setup().get()

    /**
     * Reads the details as (field, text) pairs from a TitleListView expected as the container's
     * first child; anything else gives an empty list, which is what waitFor polls on.
     */
    private fun Activity.rows() = (findViewById<ViewGroup>(R.id.vacancyDetailsContainer).getChildAt(0) as? TitleListView)
        ?.views?.map { it.key.modelName to it.value.getText() }.orEmpty()

    @Test
    fun directStartShowsOnlyPresentFieldsSalaryLast() {
        val courier = open("2")
        waitFor { courier.rows().isNotEmpty() }
        assertEquals(listOf(VACANCY_NAME, VACANCY_DESCRIPTION, VACANCY_COUNT, VACANCY_REQUIREMENTS, VACANCY_DUTIES,
            VACANCY_CONDITIONS, VACANCY_SALARY), courier.rows().map { it.first })
        assertEquals("from 0", courier.rows().last().second)
        assertEquals(View.GONE, courier.findViewById<View>(R.id.vacancyDetailsImage).visibility)
        val cook = open("1")
        assertEquals(VACANCY_SALARY to "from 30 000", cook.rows().last())
    }

    @Test
    fun noIdClosesAndApplyOpensCandidateScreen() {
        assertTrue(open(null).isFinishing)
        // NewCandidateActivity started with no extras must finish at once too.
        assertTrue(Robolectric.buildActivity(NewCandidateActivity::class.java).setup().get().isFinishing)
        val activity = open("1")
        activity.findViewById<View>(R.id.vacancyDetailsButton).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(5, started.requestCode)
        assertEquals("1", started.intent.getStringExtra("KEY_CANDIDATE_ID"))
        // RESULT_OK fed back under the recorded request must be what finishes the details screen.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }
}
