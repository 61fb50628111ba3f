/*
 * Creates or edits an address. The companion starter launches this screen for a result, with an
 * optional Address extra. onCreate builds the form from the regional settings' address fields and
 * wires the view's callbacks. The submit callback runs submitAddress, which attaches a DataLoader
 * to the same view for loading state and runs the save request through asyncManager. That leads
 * either to a retry dialog or to closeWithResult.
 */
package com.norneno.presentation.feature.address.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.norneno.data.location.SettingsPrefs
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.address.Address
import com.norneno.data.ws.response.AddressResponse
import com.norneno.domain.async.callbacks.DataLoader
import com.norneno.domain.request.SaveAddressRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.logging.ErrorLogger
import com.norneno.extensions.bind
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.negativeButton
import com.norneno.presentation.base.dialog.okButton
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.feature.address.view.IAddressView
import kotlinx.android.synthetic.main.activity_address_details.*
import ru.NorneNo.SmolenskKafeMishka.R

class AddressDetailsActivity : BaseActivity() {

    private val mainAddressView: IAddressView by bind(R.id.address_details_view)

    companion object Starter {
        // The Address is stored under the "address_id" key and onCreate reads it back by the same
        // key, so the two must stay in step; the caller gets the result in its onActivityResult
        // under requestCode.
        fun start(activity: FragmentActivity, address: Address, requestCode: Int) {
            val intent = Intent(activity, AddressDetailsActivity::class.java)

            intent.putExtra("address_id", address)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_details)

        // Without address fields in the regional settings there is nothing to edit, so the screen closes
        SettingsPrefs.regionalSettings?.fields?.filter { it.group == PersonalFields.ADDRESS }?.let {
            when {
                it.isNotEmpty() -> {
                    mainAddressView.setFields(it)
                    val address = intent.getParcelableExtra<Address>("address_id")

                    // A missing extra puts the screen in create mode: the title becomes
                    // address_create and setAddress is not called.
                    if(address == null) {
                        address_details_toolbar.setTitle(R.string.address_create)
                    } else {
                        address_details_toolbar.setTitle(R.string.address_edit)
                        mainAddressView.setAddress(address)
                    }

                    address_details_toolbar.setNavigationOnClickListener { onBackPressed() }
                    // The first callback receives the entered Address and submits it; the second
                    // passes whatever it receives to showDialog with just an OK button.
                    mainAddressView.setListeners({ submitAddress(it) }, { showDialog(it) { okButton { } } })
                }
                else -> closeScreen()
            }
        } ?: closeScreen()
    }

    private fun submitAddress(address: Address) {
        val addressLoader: DataLoader<AddressResponse> = DataLoader(this)
        // This cast needs the view bound to address_details_view to also implement LoadingView, or
        // it throws ClassCastException on the first submit.
        addressLoader.setLoadingView(mainAddressView as LoadingView)
        addressLoader.onError {
            showDialog(R.string.error_create_address) {
                // Retrying calls submitAddress again with the same address, which builds a fresh
                // loader each time; declining calls closeScreen instead.
                positiveButton(R.string.general_repeat) { submitAddress(address) }
                negativeButton { closeScreen() }
            }
            ErrorLogger.log("Error")
        }
        addressLoader.onSuccess { closeWithResult() }

        asyncManager.execute(SaveAddressRequest(this, address), addressLoader)
    }
}
