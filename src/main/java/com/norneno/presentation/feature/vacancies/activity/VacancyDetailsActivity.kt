/*
 * Shows one vacancy's details, chosen by an id passed in the launching intent. onCreate reads the
 * id, wires the toolbar and the apply button, then asks the repository for the vacancy through a
 * DataLoader, which toggles the progress view via the LoadingView callbacks and hands the result
 * to initVacancy. The apply button opens NewCandidateActivity with request code 5, and an OK reply
 * to that request closes this screen. vacancyRepository is lateinit, so it has to be assigned
 * through injectDependencies before loadVacancy reads it.
 */
package com.norneno.presentation.feature.vacancies.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.domain.async.callbacks.DataLoader
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.vacancies.VacancyDataSource
import com.norneno.extensions.getStringRes
import com.norneno.extensions.gone
import com.norneno.extensions.visible
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.feature.vacancies.info.VacancyInfoBuilder
import kotlinx.android.synthetic.main.activity_vacancy_details.*
import ru.NorneNo.SmolenskKafeMishka.R

class VacancyDetailsActivity : BaseActivity(), LoadingView {

    lateinit var vacancyRepository: VacancyDataSource

    private var vacancyId: String? = null

    private val vacancyInfoBuilder by lazy { VacancyInfoBuilder() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vacancy_details)
        vacancyId = intent.getStringExtra("KEY_VACANCY_ID")

        setupClickListeners()
        loadVacancy()
    }

    private fun setupClickListeners() {
        vacancyDetailsToolbar.setNavigationOnClickListener { onBackPressed() }

        vacancyDetailsButton.setOnClickListener {
            vacancyId?.let {
                // The 5 is the request code that onActivityResult checks before closing this
                // screen.
                NewCandidateActivity.start(this, it, 5)
            }
        }
    }

    private fun loadVacancy() {
        // A null or empty id closes the screen without any request, and this check is what keeps
        // the !! below from throwing.
        if (vacancyId.isNullOrEmpty()) {
            finish()
            return
        }

        // Загружает вакансию по id и показывает её; при отсутствии сети выводит диалог с ошибкой
        val loader = DataLoader<Vacancy>(this)
        loader.setLoadingView(this)
        loader.onSuccess(this::initVacancy)
        // Only a NoInternetException gets a dialog, whose OK button does nothing more; other
        // errors show nothing here.
        loader.onError { error ->
            if (error is NoInternetException) showDialog(R.string.error_loading.getStringRes()) {
                positiveButton { }
            }
        }

        vacancyRepository.getVacancy(vacancyId!!, loader)
    }

    private fun initVacancy(model: Vacancy?) {
        if (model != null) {
            // Only a non-null empty imageFull hides the image; a null imageFull compares false
            // against true and takes the else branch.
            if (model.imageFull?.isEmpty() == true) {
                vacancyDetailsImage.gone()
            } else {
                vacancyDetailsImage.visible()
                vacancyDetailsImage.loadImage(model.imageFull, true)
                vacancyDetailsImage.resize(1000, 600)
            }

            vacancyInfoBuilder.addVacancyView(model, vacancyDetailsContainer)
        }
    }

    override fun showLoading() {
        vacancyDetailsProgress.visible()
        vacancyDetailsContainer.gone()
    }

    override fun hideLoading() {
        vacancyDetailsProgress.gone()
        vacancyDetailsContainer.visible()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 5 && resultCode == RESULT_OK) finish()
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {

        fun start(context: Context, id: String) {
            val intent = Intent(context, VacancyDetailsActivity::class.java)
            // This key must match the one read in onCreate, or the screen finishes at once.
            intent.putExtra("KEY_VACANCY_ID", id)
            context.startActivity(intent)
        }
    }
}
