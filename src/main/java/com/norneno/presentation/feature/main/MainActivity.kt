/*
 * Starts the app on the vacancies screen and, in the background, refreshes the regional settings
 * that other screens read from SettingsPrefs. The settings are stored only on success; a failure
 * leaves the earlier settings in place. The fragment is looked up by its tag first, so after a
 * recreation the restored one is reused instead of adding another.
 */
package com.norneno.presentation.feature.main

import android.os.Bundle
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.location.SettingsPrefs
import com.norneno.data.ws.api.API
import com.norneno.data.ws.response.SettingsResponse
import com.norneno.domain.async.AsyncRequest
import com.norneno.domain.async.callbacks.AsyncCallback
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.fragment.BaseMainFragment
import com.norneno.presentation.feature.vacancies.list.VacanciesFragment

/**
 * The launcher: loads the regional settings into [SettingsPrefs] and shows the vacancies under
 * the title the fragment gives.
 */
class MainActivity : BaseActivity() {

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        asyncManager.execute(object : AsyncRequest<SettingsResponse>(this) {
            // The timestamp is the current time in whole seconds.
            override fun createCall(api: API) = api.getSettings(System.currentTimeMillis() / 1000)
        }, AsyncCallback<SettingsResponse>().apply {
            onSuccess { SettingsPrefs.regionalSettings = it.regionalSettings }
        })
        val tag = MenuTypeItem.VACANCIES.fragmentTag
        val fragment = supportFragmentManager.findFragmentByTag(tag) as? BaseMainFragment
            ?: VacanciesFragment.newInstance().also {
                supportFragmentManager.beginTransaction().replace(android.R.id.content, it, tag).commit()
            }
        // The title comes from the fragment object itself, so it does not wait for the transaction
        // to commit.
        setTitle(fragment.getTitleResource(this))
    }
}
