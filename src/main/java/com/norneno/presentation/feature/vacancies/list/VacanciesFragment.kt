/*
 * Shows the vacancy list in a fragment. Once the repository has been injected, onViewCreated sets
 * up the adapter, a one-column staggered grid, clicks that open details by vacancy id and
 * swipe-to-refresh, then starts a load. Each call to loadVacancies builds a new DataLoader:
 * success passes the list to the adapter, a NoInternetException shows a dialog, and the fragment
 * acts as the loading view. showLoading and hideLoading choose between the swipe spinner and the
 * full-screen progress view, and leaving the view cancels the load.
 */
package com.norneno.presentation.feature.vacancies.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.domain.async.callbacks.DataLoader
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.vacancies.VacancyDataSource
import com.norneno.extensions.accentColor
import com.norneno.extensions.gone
import com.norneno.extensions.visible
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.dialog.show
import com.norneno.presentation.base.fragment.BaseMainFragment
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.norneno.presentation.feature.vacancies.activity.VacancyDetailsActivity
import com.norneno.presentation.feature.vacancies.adapter.VacancyListAdapter

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_vacancies.*

import ru.NorneNo.SmolenskKafeMishka.R

class VacanciesFragment : BaseMainFragment(), LoadingView {

    companion object {
        fun newInstance() = VacanciesFragment()
    }

    /**
     * Filled by appComponent.inject(this) in inject and must be set before onViewCreated calls
     * loadVacancies.
     */
    @Inject
    lateinit var vacancyRepository: VacancyDataSource

    /**
     * Created on first access and kept for the fragment's lifetime, so a recreated view reattaches
     * the same adapter.
     */
    private val vacanciesAdapter: VacancyListAdapter by lazy { VacancyListAdapter() }

    override fun getTitleResource(context: Context): Int {
        return R.string.vacancies
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vacancies, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vacanciesList.adapter = vacanciesAdapter
        vacanciesList.layoutManager = FSStaggeredGridLayoutManager(context, 1)

        vacanciesAdapter.onItemClickListener = {
            VacancyDetailsActivity.start(context, it.id)
        }

        vacanciesListSwipe.setColorSchemeColors(context.accentColor)
        vacanciesListSwipe.setOnRefreshListener {
            // A swipe passes useCache = false, which reaches the repository as true; the first
            // load below uses the default, which sends false.
            loadVacancies(false)
        }

        loadVacancies()
    }

    private fun loadVacancies(useCache: Boolean = true) {
        val loader = DataLoader<List<Vacancy>>(baseActivity)

        // Only NoInternetException shows a dialog; any other error gets no visible reaction here.
        loader.onError { throwable ->
            if (throwable is NoInternetException) {
                context.showDialog(getString(R.string.error_loading)) {
                    show {}
                }
            }
        }

        loader.onSuccess { vacancies ->
            vacanciesAdapter.setVacancies(vacancies)
        }

        // Registering the fragment as the loading view lets the loader drive showLoading and
        // hideLoading below.
        loader.setLoadingView(this)

        vacancyRepository.loadVacancies(loader, !useCache)
    }

    override fun showLoading() {
        // During a swipe refresh the swipe spinner is already showing, so the list stays visible
        // and the full-screen progress view is not shown.
        if (vacanciesListSwipe.isRefreshing) return
        vacanciesProgress.visible()
        vacanciesList.gone()
    }

    override fun hideLoading() {
        // Mirrors showLoading: a swipe refresh ends by clearing its spinner; otherwise the
        // progress view is hidden and the list is shown again.
        if (vacanciesListSwipe.isRefreshing) {
            vacanciesListSwipe.isRefreshing = false
        } else {
            vacanciesProgress.gone()
            vacanciesList.visible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Asks the repository to stop the current load once the views its callbacks update have
        // been destroyed.
        vacancyRepository.cancelLoading()
    }

}
