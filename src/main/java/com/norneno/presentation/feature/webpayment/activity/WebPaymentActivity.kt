/*
 * Hosts a web view that runs one payment and reports the outcome to the caller through the
 * activity result. Callers start it with one of two companion starters, which put either a D3S
 * object or a payment URL plus back-URL into the intent. onCreate checks which extras exist to
 * choose the flow. The web view reports through the inner listener, which maps success to
 * RESULT_OK and errors to a custom result code, finishing the activity in both cases, while
 * progress updates show or hide the progress bar.
 */
package com.norneno.presentation.feature.webpayment.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.norneno.data.location.ChainConfig
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.di.component.AppComponent
import com.norneno.extensions.gone
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
import ru.NorneNo.SmolenskKafeMishka.R

class WebPaymentActivity : BaseActivity() {

    /**
     * Picked from the intent extras by resolvePaymentMethod and used only inside onCreate.
     */
    private enum class PaymentMethod {
        GOOGLE_PLAY,
        CARD
    }

    private lateinit var orderWebView: NorneNoWebView
    private lateinit var progressBar: ProgressBar

    companion object {
        /**
         * These keys are shared by the starters and the reading methods, so changing one side
         * alone breaks the flow.
         */
        private const val EXTRA_PARAM_URL = "EXTRA_URL"
        private const val EXTRA_PARAM_URL_BACK = "EXTRA_URL_BACK"
        private const val EXTRA_PARAM_3DS_GP = "EXTRA_3DS_GP"
        /** The result PersonalInfoActivity reads as a failed payment. */
        private const val RESULT_PAYMENT_ERROR = 14

        fun startForGooglePlayPayment(activity: Activity, d3s: D3S, requestCode: Int) {
            val intent = Intent(activity, WebPaymentActivity::class.java)
            intent.putExtra(EXTRA_PARAM_3DS_GP, d3s)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startForCardPayment(activity: Activity, transactionId: Int, urlBack: UrlBack, requestCode: Int) {
            // Builds the page URL from the configured API base; for example, transaction 42 gives
            // apiUrl followed by "payments/?transaction_id=42".
            val transactionUrl = ChainConfig.apiUrl + "payments/?transaction_id=$transactionId"
            val intent = Intent(activity, WebPaymentActivity::class.java)
            intent.putExtra(EXTRA_PARAM_URL, transactionUrl)
            intent.putExtra(EXTRA_PARAM_URL_BACK, urlBack)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val paymentMethod = resolvePaymentMethod()
        // With no recognised extras, onCreate stops here, before the layout is set and before the
        // views the listener uses are initialised.
        paymentMethod ?: return

        setContentView(R.layout.web_payment_activity)

        // Navigating back finishes without setResult, so the caller gets RESULT_CANCELED, which is
        // distinct from both success and error.
        findViewById<Toolbar>(R.id.web_payment_toolbar).setNavigationOnClickListener {
            finish()
        }

        progressBar = findViewById(R.id.payment_progress_bar)

        orderWebView = findViewById(R.id.payment_d3s_view)

        when (paymentMethod) {
            PaymentMethod.GOOGLE_PLAY -> openGooglePlayPayment()
            PaymentMethod.CARD -> openCardPayment()
        }

    }

    private fun resolvePaymentMethod(): PaymentMethod? {
        // Card needs both URL extras and is checked first, so an intent carrying all three extras
        // takes the card flow.
        if (intent.hasExtra(EXTRA_PARAM_URL) && intent.hasExtra(EXTRA_PARAM_URL_BACK)) {
            return PaymentMethod.CARD
        } else if (intent.hasExtra(EXTRA_PARAM_3DS_GP)) {
            return PaymentMethod.GOOGLE_PLAY
        }
        return null
    }

    private fun openCardPayment() {
        val url = intent.getStringExtra(EXTRA_PARAM_URL)
        // The cast throws if the extra is missing or of another type; resolvePaymentMethod has
        // already checked that it is present.
        val urlBack = intent.getSerializableExtra(EXTRA_PARAM_URL_BACK) as UrlBack
        orderWebView.openPayment(url, urlBack, WebViewListener())
    }

    private fun openGooglePlayPayment() {
        // If the D3S extra can't be read, no page is opened and the screen stays as laid out.
        val d3s = intent.getParcelableExtra<D3S>(EXTRA_PARAM_3DS_GP) ?: return
        orderWebView.open3ds(d3s, WebViewListener())
    }

    /** The payment is done: the order screen shows its paid thanks. */
    private fun handlePaymentSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /** The payment failed: the order screen shows it was not sent. */
    private fun handlePaymentError() {
        setResult(RESULT_PAYMENT_ERROR)
        finish()
    }

    /**
     * An inner class so the callbacks can reach the activity's progress bar and result methods;
     * each open call gets a new instance.
     */
    private inner class WebViewListener : NorneNoWebView.WebViewCallback {

        override fun onPageFinished() {
            // NorneNoWebView calls this only when the success back-URL is reached.
            handlePaymentSuccess()
        }

        override fun onError() {
            handlePaymentError()
        }

        override fun hideProgress() {
            progressBar.gone()
        }

        override fun onProgressChanged(progress: Int) {
            // The bar shows only mid-load: progress 0 and 100 both hide it, while 50 shows it.
            progressBar.setVisible(progress in 1..99)
        }
    }
}
