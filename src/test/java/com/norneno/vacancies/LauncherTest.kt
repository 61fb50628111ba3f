package com.norneno.vacancies

import com.google.gson.JsonParser
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.location.SettingsPrefs
import com.norneno.presentation.feature.main.MainActivity
import com.norneno.presentation.feature.vacancies.list.VacanciesFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Issue 2: the app started from its launcher activity. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "h1200dp")
class LauncherTest : VacTestBase() {

    @Test
    fun launcherListsTheSeedVacanciesAndLoadsTheSettings() {
        val names = JsonParser().parse(File("stubs/server/seed.json").readText()).asJsonObject
            .getAsJsonArray("vacancies").map { it.asJsonObject["name"].asString }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        waitFor { texts(activity.window.decorView).containsAll(names) }
        assertTrue(activity.supportFragmentManager.findFragmentByTag(MenuTypeItem.VACANCIES.fragmentTag) is VacanciesFragment)
        waitFor { SettingsPrefs.regionalSettings?.fields?.isNotEmpty() == true }
    }
}
