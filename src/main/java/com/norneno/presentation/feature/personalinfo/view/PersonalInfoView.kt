/*
 * Collects what an order needs and turns it into the JSON the listener sends. setup must run
 * first: it stores the basket and mode that buildOrder reads, builds the inputs from the regional
 * settings and wires the buttons. setPickupAddresses, setAddress and resetAddress then change the
 * pickup choice or the address fields. On send, the required fields are checked, buildOrder
 * assembles the order, and the checked way of payment adds its own keys and chooses the listener
 * method.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.settings.PersonalField
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.location.ChainConfig
import com.norneno.data.location.SettingsPrefs
import com.norneno.data.ws.api.ApiClient
import com.norneno.domain.Basket
import com.norneno.extensions.bind
import com.norneno.extensions.format
import com.norneno.extensions.setVisible
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.dialog.okButton
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * The order form: the basket's foods and sum, the client's PERSONAL fields, the ADDRESS fields for
 * a delivery or the pickup point, a comment and the way to pay. Send builds the order JSON and
 * hands it to the [Listener] by the way of payment.
 */
class PersonalInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), LoadingView {

    /**
     * Implemented by the host. Each send that passes the check calls one of the three order
     * methods, and the toolbar's navigation button calls onClose.
     */
    interface Listener {
        fun onClose()
        /** A cash order. */
        fun onSubmitOrder(order: JsonObject)
        /** An order paid by card on the payments page, which goes back to [urlBack]. */
        fun onPaymentOrder(order: JsonObject, urlBack: UrlBack)
        /** An order paid with Google Pay through [gateway], where the chain's account there is [gatewayMerchantId]. */
        fun onGooglePayRequest(order: JsonObject, gatewayMerchantId: String, gateway: String)
    }

    private val toolbar: Toolbar by bind(R.id.personal_info_toolbar)
    private val summary: TextView by bind(R.id.personal_info_summary)
    private val personalFields: LinearLayout by bind(R.id.personal_info_personal_fields)
    private val addressFields: LinearLayout by bind(R.id.personal_info_address_fields)
    private val pickupGroup: RadioGroup by bind(R.id.personal_info_pickup)
    private val commentInput: EditText by bind(R.id.personal_info_comment)
    private val paymentGroup: RadioGroup by bind(R.id.personal_info_payment)
    private val googlePayButton: View by bind(R.id.personal_info_pay_google)
    private val sendButton: Button by bind(R.id.personal_info_send)
    private val progress: View by bind(R.id.personal_info_progress)

    /**
     * Set in setup; both the summary and buildOrder read it.
     */
    private lateinit var basket: Basket
    /**
     * Chooses between the pickup part and the address part, both on screen and in the order.
     */
    private var pickupMode = false
    /**
     * Sent as given under "bonuses"; this view does no arithmetic with it.
     */
    private var bonusesToPay = 0.0
    private var listener: Listener? = null
    /**
     * Inputs in settings order; addressInputs stays empty in pickup mode, so the required check
     * then skips the address fields.
     */
    private val personalInputs = mutableListOf<Pair<PersonalField, EditText>>()
    private val addressInputs = mutableListOf<Pair<PersonalField, EditText>>()
    // The address chosen from the client's addresses; null while a new one is entered.
    private var address: Address? = null
    /**
     * Kept in the radio buttons' order, so a button's child index is its pickup address's index.
     */
    private var pickupAddresses: List<PickupAddress> = emptyList()

    /** Shows the form for the foods of [basket]; [bonusesToPay] of the sum is paid with bonuses. */
    fun setup(basket: Basket, pickupMode: Boolean, bonusesToPay: Double) {
        this.basket = basket
        this.pickupMode = pickupMode
        this.bonusesToPay = bonusesToPay
        val currency = ChainConfig.currencyText
        // Each line is the item's price times its count: a price of 350 and a count of 2 give 700
        // before formatting.
        val lines = basket.items.map { "${it.name} × ${it.modifierCount}: ${(basket.priceOf(it) * it.modifierCount).format()} $currency" }
        summary.text = (lines + context.getString(R.string.personal_info_total, "${basket.sum.format()} $currency")).joinToString("\n")

        // The fields come from the settings MainActivity stores; with none stored, the form has no
        // inputs.
        val fields = SettingsPrefs.regionalSettings?.fields.orEmpty()
        addInputs(personalFields, fields.filter { it.group == PersonalFields.PERSONAL }, personalInputs)
        if (!pickupMode) addInputs(addressFields, fields.filter { it.group == PersonalFields.ADDRESS }, addressInputs)
        addressFields.setVisible(!pickupMode)
        pickupGroup.setVisible(pickupMode)
        val city = ChainConfig.city
        // The Google Pay choice is shown only when the chain has a merchant id and the city gives
        // both a gateway and its merchant id.
        googlePayButton.setVisible(ChainConfig.merchantId.isNotEmpty() && city?.gateway != null && city.gatewayMerchantId != null)

        toolbar.setNavigationOnClickListener { listener?.onClose() }
        sendButton.setOnClickListener { send() }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** Offers the pickup [addresses]; the first is chosen. */
    fun setPickupAddresses(addresses: List<PickupAddress>?) {
        pickupAddresses = addresses.orEmpty()
        pickupGroup.removeAllViews()
        pickupAddresses.forEachIndexed { index, pickup ->
            pickupGroup.addView(RadioButton(context).apply {
                // Fresh ids let the group track the checked button; the order finds the address by
                // the button's index, not its id.
                id = View.generateViewId()
                text = pickup.address
                // So an order sent without touching the choice goes to the first address.
                isChecked = index == 0
            })
        }
    }

    /** Delivers to the client's [address]: its values fill the address fields. */
    fun setAddress(address: Address) {
        this.address = address
        // A field missing from the address leaves its input empty.
        addressInputs.forEach { (field, input) -> input.setText(address.fields[field.name]) }
    }

    /** Forgets the address: the location has changed. */
    fun resetAddress() {
        // Without an id, the next order sends the address as a new one.
        address = null
        addressInputs.forEach { (_, input) -> input.text.clear() }
    }

    /**
     * Shared by both groups: one input per field, tagged with its name and hinted with its title,
     * or with its name when there is no title.
     */
    private fun addInputs(container: LinearLayout, fields: List<PersonalField>, inputs: MutableList<Pair<PersonalField, EditText>>) {
        fields.forEach { field ->
            val input = EditText(context).apply {
                tag = field.name
                hint = field.title ?: field.name
            }
            container.addView(input)
            inputs.add(field to input)
        }
    }

    private fun send() {
        // Personal fields are checked before address fields; the first blank required one is
        // reported and nothing is sent.
        val empty = (personalInputs + addressInputs).firstOrNull { (field, input) -> field.required && input.text.isBlank() }?.first
        if (empty != null) {
            context.showDialog(context.getString(R.string.address_error_required, empty.title ?: empty.name)) { okButton() }
            return
        }
        val order = buildOrder()
        val gson = ApiClient.createGson()
        // One back address serves both card and Google Pay; it is put into the order and also
        // handed to the listener.
        val urlBack = NorneNoWebView.paymentUrlBack()
        val city = ChainConfig.city
        // With no way of payment checked, the order falls to the cash branch.
        when (paymentGroup.checkedRadioButtonId) {
            R.id.personal_info_pay_card -> {
                order.addProperty("payment_type", "card")
                order.add("url_back", gson.toJsonTree(urlBack))
                listener?.onPaymentOrder(order, urlBack)
            }
            R.id.personal_info_pay_google -> {
                order.addProperty("payment_type", "google_pay")
                order.add("url_back", gson.toJsonTree(urlBack))
                // Missing gateway values become empty strings here; setup hides this choice when
                // they are missing.
                listener?.onGooglePayRequest(order, city?.gatewayMerchantId.orEmpty(), city?.gateway.orEmpty())
            }
            else -> {
                order.addProperty("payment_type", "cash")
                listener?.onSubmitOrder(order)
            }
        }
    }

    private fun buildOrder(): JsonObject {
        val order = JsonObject()
        order.addProperty("city_id", ChainConfig.cityId)
        if (pickupMode) {
            order.addProperty("delivery_type", "pickup")
            // With no button checked, the lookup finds no view and the index is -1, so no
            // pickup_address_id is added.
            val checked = pickupGroup.indexOfChild(pickupGroup.findViewById(pickupGroup.checkedRadioButtonId))
            pickupAddresses.getOrNull(checked)?.let { order.addProperty("pickup_address_id", it.id) }
        } else {
            order.addProperty("delivery_type", "delivery")
            order.addProperty("district_id", ChainConfig.districtId)
            // Keeps the chosen address's id, or null for a new one, with the current city and the
            // trimmed, non-empty address values.
            val delivery = Address(address?.id, ChainConfig.cityId, valuesOf(addressInputs))
            order.add("address", ApiClient.createGson().toJsonTree(delivery))
        }
        // Personal values go under "client", one property per field name; empty fields are left
        // out.
        order.add("client", JsonObject().apply { valuesOf(personalInputs).forEach { (name, value) -> addProperty(name, value) } })
        order.addProperty("comment", commentInput.text.toString().trim())
        order.add("items", JsonArray().apply {
            basket.items.forEach { food ->
                add(JsonObject().apply {
                    addProperty("food_id", food.id)
                    addProperty("name", food.name)
                    // Each line carries the basket's price for the food and its count; the sum
                    // below is the basket's own and is not recomputed from these lines.
                    addProperty("price", basket.priceOf(food))
                    addProperty("count", food.modifierCount)
                })
            }
        })
        order.addProperty("sum", basket.sum)
        order.addProperty("bonuses", bonusesToPay)
        return order
    }

    /**
     * Trims each value and drops empty ones: " 12 " becomes "12", and "   " is left out.
     */
    private fun valuesOf(inputs: List<Pair<PersonalField, EditText>>): HashMap<String, String> {
        val values = HashMap<String, String>()
        inputs.forEach { (field, input) ->
            input.text.toString().trim().takeIf { it.isNotEmpty() }?.let { values[field.name] = it }
        }
        return values
    }

    override fun showLoading() = setLoading(true)

    override fun hideLoading() = setLoading(false)

    private fun setLoading(loading: Boolean) {
        progress.setVisible(loading)
        // The send button stays off while loading, so a second tap cannot start another order
        // before hideLoading.
        sendButton.isEnabled = !loading
    }
}
