/*
 * Maps each left-menu entry to a string tag built from the package of the screen class that entry
 * opens, so entries can be told apart and matched to the screen they show. Entries with no branch
 * of their own in fragmentTag fall back to the main screen's tag.
 */
package com.norneno.data.dto.leftmenu

import com.norneno.presentation.feature.about.view.AboutFragment
import com.norneno.presentation.feature.chat.ChatFragment
import com.norneno.presentation.feature.basket.view.BasketFragment
import com.norneno.presentation.feature.settings.view.SettingsFragment
import com.norneno.presentation.feature.developerSettings.DeveloperSettingsActivity
import com.norneno.presentation.feature.feedback.view.FeedbackFragment
import com.norneno.presentation.feature.history.view.OrderHistoryFragment
import com.norneno.presentation.feature.main.view.MainFragment
import com.norneno.presentation.feature.menu.view.MenuFragment
import com.norneno.presentation.feature.notification.view.NotificationFragment
import com.norneno.presentation.feature.sale.view.SaleFragment
import com.norneno.presentation.feature.user.view.ProfileFragment
import com.norneno.presentation.feature.vacancies.list.VacanciesFragment

import java.io.Serializable

/**
 * Java serializes enum constants by name, so renaming a constant stops stored or passed values
 * with the old name from being read back.
 */
enum class MenuTypeItem : Serializable {
    HEADER,
    PROFILE,
    MENU,
    SALE,
    REVIEWS,
    NOTIFICATION,
    ORDER_HISTORY,
    BASKET,
    CHAT,
    ABOUT,
    DEVELOPER_SETTINGS,
    LOCATION,
    PHONE,
    SETTINGS,
    VACANCIES;

    // The screen's package name, or its simple class name when no package is available
    val fragmentTag: String
        get() = when (this) {
            // Each branch reads the package of the named class; for PROFILE this gives
            // "com.norneno.presentation.feature.user.view", as its import shows. Each imported
            // screen sits in its own package, so these tags differ from one another.
            PROFILE -> ProfileFragment::class.java.getPackage()?.name
                    ?: "" + ProfileFragment::class.simpleName
            MENU -> MenuFragment::class.java.getPackage()?.name
                    ?: "" + MenuFragment::class.simpleName
            SALE -> SaleFragment::class.java.getPackage()?.name
                    ?: "" + SaleFragment::class.simpleName
            REVIEWS -> FeedbackFragment::class.java.getPackage()?.name
                    ?: "" + FeedbackFragment::class.simpleName
            NOTIFICATION -> NotificationFragment::class.java.getPackage()?.name
                    ?: "" + NotificationFragment::class.simpleName
            ORDER_HISTORY -> OrderHistoryFragment::class.java.getPackage()?.name
                    ?: "" + OrderHistoryFragment::class.simpleName
            CHAT -> ChatFragment::class.java.getPackage()?.name
                    ?: "" + ChatFragment::class.simpleName
            BASKET -> BasketFragment::class.java.getPackage()?.name
                    ?: "" + BasketFragment::class.simpleName
            ABOUT -> AboutFragment::class.java.getPackage()?.name
                    ?: "" + AboutFragment::class.simpleName
            // DEVELOPER_SETTINGS takes its tag from an activity class rather than a fragment, but
            // builds it the same way.
            DEVELOPER_SETTINGS -> DeveloperSettingsActivity::class.java.getPackage()?.name
                ?: "" + DeveloperSettingsActivity::class.simpleName
            SETTINGS -> SettingsFragment::class.java.getPackage()?.name
                ?: "" + SettingsFragment::class.simpleName
            VACANCIES -> VacanciesFragment::class.java.getPackage()?.name
                ?: "" + VacanciesFragment::class.simpleName
            else -> MainFragment::class.java.getPackage()?.name
                    ?: "" + MainFragment::class.simpleName
        }
}
