/*
 * Loads the served countries, flattens them to one row per district, and writes the picked one
 * into ChainConfig. The loader drives showProgress and hideProgress. showPlaces builds the places
 * list and the row labels from it in the same order, so a row's position indexes straight into
 * places. Choosing also drops the cached API client, then closes the screen.
 */
package com.norneno.presentation.feature.locations.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.location.ChainConfig
import com.norneno.data.ws.api.ApiClient
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.async.callbacks.DataLoader
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.requests.LocationsRequest
import com.norneno.extensions.bind
import com.norneno.extensions.setVisible
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.okButton
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * The location picker: lists the districts of every city the server serves; the one picked
 * becomes the client's country, city and district in [ChainConfig].
 */
class LocationActivity : BaseActivity() {

    /**
     * Keeps the country and city each district came from, so one pick sets all three at once.
     */
    private class Place(val country: Country, val city: City, val district: District)

    private val locationList: ListView by bind(R.id.location_list)
    private val progress: View by bind(R.id.location_progress)

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.location_activity)
        setTitle(R.string.location_title)

        val loader = DataLoader<LocationsResponse>(this)
        loader.setLoadingView(this)
        loader.onSuccess { response -> showPlaces(response.countries.orEmpty()) }
        // Only a lost connection gets a dialog here; other errors show nothing from this screen.
        loader.onError { if (it is NoInternetException) showDialog(R.string.error_loading) { okButton { } } }
        asyncManager.execute(LocationsRequest(this), loader)
    }

    private fun showPlaces(countries: List<Country>) {
        // Null city or district lists are skipped. For example, one country whose two cities have
        // 3 and 1 districts gives 4 rows.
        val places = countries.flatMap { country ->
            country.cityList.orEmpty().flatMap { city -> city.districts.orEmpty().map { Place(country, city, it) } }
        }
        locationList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            places.map { "${it.city.name}, ${it.district.name}" })
        locationList.setOnItemClickListener { _, _, position, _ -> choose(places[position]) }
    }

    private fun choose(place: Place) {
        ChainConfig.country = place.country
        ChainConfig.city = place.city
        ChainConfig.district = place.district
        // The API's host holds the country's zone: the next request builds the client anew.
        ApiClient.clearCache()
        closeWithResult()
    }

    override fun showProgress() = progress.setVisible(true)

    override fun hideProgress() = progress.setVisible(false)

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, LocationActivity::class.java))
        }
    }
}
