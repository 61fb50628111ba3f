/*
 * Creates single instances of the basket, the controller, the vacancy repository and the
 * favourites sync lazily. The overloaded inject methods assign them to the fields of screens and
 * of the error handler. Kotlin picks the overload by the argument's static type, so a subclass
 * passed as its base type gets only the base type's fields.
 */
package com.norneno.domain.di.component

import com.norneno.domain.Basket
import com.norneno.domain.Globals
import com.norneno.domain.async.AsyncManager
import com.norneno.domain.commands.FavoriteRequest
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.error.ErrorHandler
import com.norneno.domain.favorites.FavoritesSync
import com.norneno.domain.favorites.FavoritesSyncer
import com.norneno.domain.vacancies.VacancyDataSource
import com.norneno.domain.vacancies.VacancyRepository
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.vacancies.activity.VacancyDetailsActivity
import com.norneno.presentation.feature.vacancies.list.VacanciesFragment

/**
 * Creates the app's single instances once and fills the fields of each target in inject().
 */
class AppComponent(private val app: Globals) {

    val basket: Basket by lazy { Basket() }

    val norneNoController: NorneNoController by lazy { NorneNoController() }

    /**
     * These two instances each get their own AsyncManager, so cancelAll on one leaves the other's
     * requests running.
     */
    val vacancyRepository: VacancyDataSource by lazy { VacancyRepository(app, AsyncManager(app)) }

    val favoritesSync: FavoritesSync by lazy { FavoritesSyncer(app, AsyncManager(app), FavoriteRequest(app)) }

    /** Screens with no injected fields. */
    fun inject(target: BaseActivity) = Unit

    fun inject(target: PersonalInfoActivity) {
        target.basket = basket
    }

    fun inject(target: ErrorHandler) {
        target.basket = basket
    }

    fun inject(target: BaseFragment) {
        target.norneNoController = norneNoController
        target.basket = basket
    }

    fun inject(target: VacancyDetailsActivity) {
        target.vacancyRepository = vacancyRepository
    }

    fun inject(target: VacanciesFragment) {
        // The cast selects the BaseFragment overload instead of recursing into this one, so the
        // shared fields are set first.
        inject(target as BaseFragment)
        target.vacancyRepository = vacancyRepository
    }
}
