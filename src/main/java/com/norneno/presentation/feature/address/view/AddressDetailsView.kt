/*
 * Builds an address form at runtime from a list of fields and turns the typed values back into an
 * Address. setFields must come first, because it creates the inputs that setAddress fills and that
 * the save listener reads, all through the shared inputs list. setAddress keeps the edited
 * address, so a save keeps its id and city. Each tap on save checks the required fields before
 * anything is submitted, and the loading methods disable saving while the host saves.
 */
package com.norneno.presentation.feature.address.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.settings.PersonalField
import com.norneno.data.location.ChainConfig
import com.norneno.extensions.bind
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.view.LoadingView
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * The address form of AddressDetailsActivity: one input per address field (tagged with the field's
 * name), a save button, and a progress shown while the address is being saved.
 */
class AddressDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), IAddressView, LoadingView {

    private val fieldsContainer: LinearLayout by bind(R.id.address_fields)
    private val saveButton: Button by bind(R.id.address_save)
    private val progress: View by bind(R.id.address_progress)

    /**
     * Each field paired with its input, in the order given to setFields; the required check and
     * the value map both walk this list.
     */
    private val inputs = mutableListOf<Pair<PersonalField, EditText>>()
    // The edited address; null while a new one is entered.
    private var address: Address? = null

    override fun setFields(fields: List<PersonalField>) {
        // Old inputs are removed first, so calling setFields again replaces the form instead of
        // adding a second set.
        fieldsContainer.removeAllViews()
        inputs.clear()
        fields.forEach { field ->
            val input = EditText(context).apply {
                tag = field.name
                hint = field.title ?: field.name
            }
            fieldsContainer.addView(input)
            inputs.add(field to input)
        }
    }

    override fun setAddress(address: Address) {
        this.address = address
        // A field missing from the address gets null, which leaves its input empty.
        inputs.forEach { (field, input) -> input.setText(address.fields[field.name]) }
    }

    override fun setListeners(onSubmit: (Address) -> Unit, onError: (String) -> Unit) {
        saveButton.setOnClickListener {
            // Only the first blank required field is reported, in field order; a value of spaces
            // only counts as blank.
            val empty = inputs.firstOrNull { (field, input) -> field.required && input.text.isBlank() }?.first
            if (empty != null) {
                onError(context.getString(R.string.address_error_required, empty.title ?: empty.name))
            } else {
                // Values are trimmed and empty ones are left out, so " 5 " is sent as "5" and an
                // untouched optional field is not sent at all.
                val values = HashMap<String, String>()
                inputs.forEach { (field, input) ->
                    input.text.toString().trim().takeIf { it.isNotEmpty() }?.let { values[field.name] = it }
                }
                // An edited address keeps its id and city; a new one has a null id and takes the
                // configured city.
                onSubmit(Address(address?.id, address?.cityId ?: ChainConfig.cityId, values))
            }
        }
    }

    override fun showLoading() = setLoading(true)

    override fun hideLoading() = setLoading(false)

    private fun setLoading(loading: Boolean) {
        progress.setVisible(loading)
        saveButton.isEnabled = !loading
    }
}
