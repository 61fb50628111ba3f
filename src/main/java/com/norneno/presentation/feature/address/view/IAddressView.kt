package com.norneno.presentation.feature.address.view

import com.norneno.data.dto.address.Address
import com.norneno.data.dto.settings.PersonalField

/** The address form. */
interface IAddressView {

    /** Builds one input per field, in the given order. */
    fun setFields(fields: List<PersonalField>)

    /** Fills the inputs with the values of [address]; the saved address keeps its id. */
    fun setAddress(address: Address)

    /**
     * [onSubmit] gets the entered address once every required field is filled in; otherwise
     * [onError] gets the message to show.
     */
    fun setListeners(onSubmit: (Address) -> Unit, onError: (String) -> Unit)
}
