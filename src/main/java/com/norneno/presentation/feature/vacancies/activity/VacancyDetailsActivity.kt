package com.norneno.presentation.feature.vacancies.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.domain.common.loader.DataLoader
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.vacancies.VacancyDataSource
import com.norneno.extensions.ResourceHelper
import com.norneno.extensions.ViewUtils
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.feature.vacancies.manager.VacancyDetailsManager
import kotlinx.android.synthetic.main.activity_vacancy_details.*

class VacancyDetailsActivity : BaseActivity(), LoadingView {

    // Set by appComponent.inject in injectDependencies; reading it before that throws
    // UninitializedPropertyAccessException.
    lateinit var vacancyRepository: VacancyDataSource

    private var vacancyId: String? = null

    private val manager by lazy { VacancyDetailsManager() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ru.NorneNo.SmolenskKafeMishka.R.layout.activity_vacancy_details)
        // The key must match the one written in start(); without it the id is null and the screen
        // closes.
        vacancyId = intent.getStringExtra("KEY_VACANCY_ID")

        setupClickListeners()
        loadVacancy()
    }

    private fun setupClickListeners() {
        vacancyDetailsToolbar.setNavigationOnClickListener { onBackPressed() }

        vacancyDetailsButton.setOnClickListener { v ->
            vacancyId?.let {
                // Request code 5 is checked again in onActivityResult to close this screen.
                NewCandidateActivity.startForResult(this, it, 5)
            }
        }
    }

    private fun loadVacancy() {
        // A null or empty id cannot be loaded, so the screen closes instead of showing an empty
        // form.
        if (vacancyId.isNullOrEmpty()) {
            finish()
            return
        }

        // Загружает вакансию по id и показывает её; при отсутствии сети выводит диалог с ошибкой
        val loader = DataLoader<Vacancy>(this)
        loader.setLoadingView(this)
        loader.onSuccess(this::initVacancy)
        // Only NoInternetException shows a dialog; other errors just end loading with nothing
        // shown.
        loader.onError { error ->
            if (error is NoInternetException) showDialog(ResourceHelper.getStringRes(ru.NorneNo.SmolenskKafeMishka.R.string.error_loading)) {
                positiveButton { }
            }
        }

        // The !! cannot fail here because null and empty ids returned above.
        vacancyRepository.getVacancy(vacancyId!!, loader)
    }

    private fun initVacancy(model: Vacancy?) {
        if (model != null) {
            // Only an empty string hides the image; a null imageFull goes to the else branch and
            // is passed to loadImage.
            if (model.imageFull?.isEmpty() == true) {
                ViewUtils.hide(vacancyDetailsImage)
            } else {
                ViewUtils.show(vacancyDetailsImage)
                vacancyDetailsImage.loadImage(model.imageFull, true)
                vacancyDetailsImage.resize(1000, 600)
            }

            val container = vacancyDetailsContainer

            manager.addVacancyView(model, container)
        }
    }

    // The container is hidden while loading so a partly filled vacancy is never visible.
    override fun showLoading() {
        ViewUtils.show(vacancyDetailsProgress)
        ViewUtils.hide(vacancyDetailsContainer)
    }

    override fun hideLoading() {
        ViewUtils.hide(vacancyDetailsProgress)
        ViewUtils.show(vacancyDetailsContainer)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Leaves the details screen only when the candidate screen finished with RESULT_OK; a
        // cancel keeps it open.
        if (requestCode == 5 && resultCode == RESULT_OK) finish()
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {

        fun start(context: Context, id: String) {
            val intent = Intent(context, VacancyDetailsActivity::class.java)
            intent.putExtra("KEY_VACANCY_ID", id)
            context.startActivity(intent)
        }
    }
}
