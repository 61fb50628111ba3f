/*
 * Collects the customer's details for a basket and sends the order in one of three ways: as a
 * plain order, as a card payment handed to WebPaymentActivity, or as a Google Pay token added to
 * the order. PersonalInfoView raises listener events that pick the path. Each path runs a request
 * through asyncManager with a DataLoader that shows loading on the view and offers a
 * NoInternetDialog retry when offline. Screens started from here report back through
 * onActivityResult, keyed by the RC_ constants. Paid or accepted orders end in showOrderResult,
 * which, when delivery config is known, clears the basket from its OK button.
 */
package com.norneno.presentation.feature.personalinfo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.norneno.analytics.events.Analytics
import com.norneno.data.location.ChainConfig
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.message.MessageSettings
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.ws.response.PaymentResponse
import com.norneno.data.ws.response.SendOrderResponse
import com.norneno.domain.Basket
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.async.callbacks.DataLoader
import com.norneno.domain.managers.DeliveryConfig
import com.norneno.domain.managers.WorkManager
import com.norneno.domain.payment.GooglePay
import com.norneno.domain.requests.PaymentRequest
import com.norneno.domain.requests.SendOrderRequest
import com.norneno.extensions.isEmpty
import com.norneno.extensions.getStringRes
import com.norneno.extensions.bind
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.addOkButton
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.personalinfo.dialog.NoInternetDialog
import com.norneno.presentation.feature.personalinfo.view.PersonalInfoView
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.google.gson.JsonObject
import javax.inject.Inject
import ru.NorneNo.SmolenskKafeMishka.R

class PersonalInfoActivity : BaseActivity() {

    /**
     * Shared by the view setup, the empty check in onStart and the clear after a shown order
     * result.
     */
    @Inject
    lateinit var basket: Basket

    private val personalInfoView: PersonalInfoView by bind(R.id.personal_info_view)

    // Only available when city, district and delivery info are all known
    private val workManager: WorkManager? by lazy {
        // Evaluated once, on first use in showOrderResult, and then cached. A null result is
        // cached too, so later ChainConfig changes are not seen.
        val city = ChainConfig.city ?: return@lazy null
        val district = ChainConfig.district ?: return@lazy null
        val deliveryInfo = ChainConfig.deliveryInfo ?: return@lazy null
        val workConfig = DeliveryConfig(city, district, deliveryInfo)
        WorkManager(workConfig)
    }

    /**
     * Read from the launch intent in onCreate and defaults to false. When true, pickup addresses
     * are loaded into the view.
     */
    private var pickupMode: Boolean = false

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.personal_info_activity)

        pickupMode = intent.getBooleanExtra(EXTRA_PICKUP_MODE, false)
        // A missing extra gives 0.0 bonuses, which is passed to the view unchanged.
        val bonusesToPay = intent.getDoubleExtra(EXTRA_BONUSES_TO_PAY, 0.0)

        personalInfoView.setup(basket, pickupMode, bonusesToPay)
        personalInfoView.setListener(object : PersonalInfoView.Listener {

            override fun onClose() {
                finish()
            }

            override fun onSubmitOrder(order: JsonObject) {
                submitOrder(order)
            }

            override fun onPaymentOrder(order: JsonObject, urlBack: UrlBack) {
                submitPaymentOrder(order, urlBack)
            }

            override fun onGooglePayRequest(order: JsonObject, gatewayMerchantId: String, gateway: String) {
                // The Google Pay result arrives in onActivityResult under RC_GOOGLE_PAY_REQUEST.
                // There the order is read back from GooglePay.pendingOrder, not taken from this
                // call.
                GooglePay.requestPayment(this@PersonalInfoActivity, ChainConfig.merchantId, gatewayMerchantId, gateway, RC_GOOGLE_PAY_REQUEST, order)
            }
        })

        // In pickup mode an empty ChainConfig.pickupAddresses leaves nothing to choose, so the
        // screen closes at once.
        if (pickupMode) {
            val addresses = ChainConfig.pickupAddresses

            if (addresses.isEmpty()) {
                closeScreen()
            } else {
                personalInfoView.setPickupAddresses(addresses)
            }
        }
    }

    private fun submitOrder(order: JsonObject) {
        Analytics.logOrderStart()

        val request = SendOrderRequest(this, order)
        val listener = DataLoader<SendOrderResponse>(this)
        listener.setLoadingView(personalInfoView)
        // Only NoInternetException leads to the retry dialog; other errors get no handling in this
        // lambda.
        listener.onError { e -> if (e is NoInternetException) {
            Analytics.logRetry()
            retrySubmitOrder(order)
        } }
        listener.onSuccess { response ->
            if (response.isFailed) {
                showOrderNotSentDialog()
            } else {
                showOrderResult(false, response.settings)
            }
        }
        asyncManager.execute(request, listener)
    }

    private fun submitPaymentOrder(order: JsonObject, urlBack: UrlBack) {
        Analytics.logPaymentStart()

        val request = PaymentRequest(this, order)
        val listener = DataLoader<PaymentResponse>(this)
        listener.setLoadingView(personalInfoView)
        listener.onError { e -> if (e is NoInternetException) {
            Analytics.logRetry()
            retryPaymentOrder(order, urlBack)
        } }
        // Success does not finish the order here. The payment id opens the card payment page, and
        // the outcome returns under RC_WEB_PAYMENT.
        listener.onSuccess { response -> startWebPayment(response.paymentId, urlBack) }
        asyncManager.execute(request, listener)
    }

    /**
     * Builds a fresh dialog for each failure. Confirming Repeat reruns the whole submit, so the
     * order start event is logged again.
     */
    private fun retrySubmitOrder(order: JsonObject) {
        val noInternetDialog = NoInternetDialog(this)
        noInternetDialog.setOnRetry {
            Analytics.logRetryConfirm()
            submitOrder(order)
        }
        noInternetDialog.show()
    }

    private fun retryPaymentOrder(order: JsonObject, urlBack: UrlBack) {
        val noInternetDialog = NoInternetDialog(this)
        noInternetDialog.setOnRetry {
            Analytics.logRetryConfirm()
            submitPaymentOrder(order, urlBack)
        }
        noInternetDialog.show()
    }

    /**
     * Card flow. It shares RC_WEB_PAYMENT with the Google Pay form, so both flows end in the same
     * result branch.
     */
    private fun startWebPayment(paymentId: Int, urlBack: UrlBack) {
        WebPaymentActivity.startForCardPayment(this, paymentId, urlBack, RC_WEB_PAYMENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SELECT_ADDRESS && resultCode == Activity.RESULT_OK) {
            // The chosen address comes back under the "address_id" extra. Null data or a missing
            // extra leaves the current address unchanged.
            val address = data?.getParcelableExtra<Address>("address_id")

            if (address != null) {
                personalInfoView.setAddress(address)
            }
        } else if (requestCode == RC_TEST_FORCE_LOCATION && resultCode == Activity.RESULT_OK) {
            personalInfoView.resetAddress()
        } else if (requestCode == RC_GOOGLE_PAY_REQUEST) {
            val encryptedData = GooglePay.parseResult(requestCode, resultCode, data)

            // Only the "GOOGLE_PAY_CANCELLED" result is ignored. Any other value, including null,
            // goes on, and a null there shows the Google Pay error dialog.
            if (encryptedData != "GOOGLE_PAY_CANCELLED") {
                submitEncryptedPayment(GooglePay.pendingOrder, encryptedData)
            }
        } else if (requestCode == RC_WEB_PAYMENT) {
            // RESULT_OK is shown as prepaid with no message settings, which makes showTime true.
            // Any result code other than RESULT_OK or RESULT_PAYMENT_ERROR does nothing.
            if (resultCode == Activity.RESULT_OK) {
                showOrderResult(true, null)
            } else if (resultCode == RESULT_PAYMENT_ERROR) {
                Analytics.logRetry()
                showOrderNotSentDialog()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun submitEncryptedPayment(order: JsonObject?, encryptedData: String?) {
        if (order == null || encryptedData == null) {
            showDialog(R.string.error_google_pay) {
                addOkButton { }
            }
        } else {
            // Writes into the order object itself. A retry passes the same object and value, and
            // Gson's addProperty replaces the existing key instead of adding a second one.
            order.addProperty("encrypted_data", encryptedData)
            Analytics.logEncryptedStart()
            val request = PaymentRequest(this, order)
            val listener = DataLoader<PaymentResponse>(this)
            listener.setLoadingView(personalInfoView)
            // As with the other requests, a lack of internet offers Repeat, which resends the order.
            listener.onError { e -> if (e is NoInternetException) {
                Analytics.logRetry()
                NoInternetDialog(this).apply {
                    setOnRetry { Analytics.logRetryConfirm(); submitEncryptedPayment(order, encryptedData) }
                }.show()
            } }
            listener.onSuccess { response ->
                val paymentForm = response.webPayment
                // Branch order matters. A returned payment form wins even when isFailed is set,
                // then failure, then a paid result; any other response counts as not sent.
                when {
                    paymentForm != null -> startWebPayment(paymentForm)
                    response.isFailed -> showOrderNotSentDialog()
                    response.isPaid -> showOrderResult(true, response.settings)
                    else -> showOrderNotSentDialog()
                }
            }
            asyncManager.execute(request, listener)
        }
    }

    /**
     * Overload for the form returned by the Google Pay submit; it passes the D3S object instead of
     * a payment id.
     */
    private fun startWebPayment(paymentForm: D3S) {
        WebPaymentActivity.startForGooglePlayPayment(this, paymentForm, RC_WEB_PAYMENT)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every return to the foreground, so a basket emptied elsewhere closes this screen
        // before an order can be sent.
        if (basket.isEmpty) {
            closeScreen()
        }
    }

    private fun showOrderNotSentDialog() {
        showDialog(R.string.personal_info_order_not_sent, false) {
            addOkButton { }
        }
    }

    private fun showOrderResult(prepaid: Boolean, messageSettings: MessageSettings?) {
        // Copied into a local because a delegated lazy property cannot be smart-cast after the
        // null check.
        val workManager = workManager

        if (workManager == null) {
            // Without delivery config no result message is shown. Pending requests are cancelled,
            // the user is sent to LocationActivity, and the basket is not cleared.
            asyncManager.cancelAll()
            LocationActivity.start(this)
        } else {
            // A missing price extra logs 0.0.
            val sum = intent?.getDoubleExtra(EXTRA_ORDER_PRICE, 0.0) ?: 0.0
            Analytics.logOrderPrice(sum)
            val isPermanentClient = messageSettings?.permanentClient ?: false
            val isPrepaymentOrder = messageSettings?.prepaymentOrder ?: false
            var title = ""
            if (prepaid) {
                title = getStringRes(R.string.your_order_paid_success) + " "
            }
            // Example: a prepaid prepayment order for a client who is not permanent gives showTime
            // false, so the message speaks of operator contact or opening time instead of plain
            // success. Every order that is not prepaid gives true.
            val showTime = isPermanentClient || !prepaid || !isPrepaymentOrder

            val message: String
            if (workManager.isDeliveryOpen || workManager.isPickupOpen) {
                var eta = ""
                if (showTime) {
                    eta = getStringRes(R.string.your_order_successfully_sent)
                } else {
                    // Uses 10 when no minutes value is available.
                    val minutes = messageSettings?.minutes ?: 10
                    eta = String.format(getStringRes(R.string.operator_contact_with_you_in_several_minuts), minutes)
                }
                message = title + eta
            } else {
                message = title + if (showTime) {
                    getStringRes(R.string.your_order_successfully_sent)
                } else {
                    getStringRes(R.string.when_we_open_we_contact_with_you)
                }
            }

            // OK clears the basket first and then calls goBack.
            showDialog(getStringRes(R.string.thanks), message, false) {
                addOkButton {
                    basket.clear()
                    goBack()
                }
            }
        }
    }

    companion object {

        /**
         * Intent extra keys written by start and read in onCreate and showOrderResult.
         */
        private const val EXTRA_PICKUP_MODE = "EXTRA_PICKUP_MODE"
        private const val EXTRA_BONUSES_TO_PAY = "EXTRA_BONUSES_TO_PAY"
        private const val EXTRA_ORDER_PRICE = "EXTRA_ORDER_PRICE"

        private const val RC_SELECT_ADDRESS = 20
        private const val RC_TEST_FORCE_LOCATION = 21
        private const val RC_GOOGLE_PAY_REQUEST = 22
        private const val RC_WEB_PAYMENT = 9865
        /**
         * A result code, not a request code, checked only under RC_WEB_PAYMENT.
         */
        private const val RESULT_PAYMENT_ERROR = 14

        /**
         * The caller's requestCode is used as is, so the caller gets this activity's result under
         * its own code.
         */
        fun start(activity: Activity, requestCode: Int, pickupMode: Boolean, bonusesToPay: Double, orderPrice: Double) {
            val intent = Intent(activity, PersonalInfoActivity::class.java)
            intent.putExtra(EXTRA_PICKUP_MODE, pickupMode)
            intent.putExtra(EXTRA_BONUSES_TO_PAY, bonusesToPay)
            intent.putExtra(EXTRA_ORDER_PRICE, orderPrice)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
