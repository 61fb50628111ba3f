package com.norneno.presentation.feature.webpayment.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.location.ChainConfig

/**
 * The web view of a payment: opens the payments page or a 3-D Secure form and reports how the
 * payment ended when the page goes to one of its back URLs.
 */
class NorneNoWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    /** What the web view reports to its screen. */
    interface WebViewCallback {
        /** The payment is done: the page went to the success back URL. */
        fun onPageFinished()

        /** The payment failed: the page went to the failure back URL. */
        fun onError()

        /** A page has loaded. */
        fun hideProgress()

        /** The page loads; [progress] in percent. */
        fun onProgressChanged(progress: Int)
    }

    /** Opens the payments page at [url], which goes back to [urlBack] when the payment ends. */
    fun openPayment(url: String?, urlBack: UrlBack, callback: WebViewCallback) {
        // The client is set before loading, so the first redirect to a back URL is already caught.
        watch(urlBack, callback)
        loadUrl(url.orEmpty())
    }

    /**
     * Posts the 3-D Secure form [d3s]; the bank's page ends at the back URLs of the app's orders,
     * [paymentUrlBack].
     */
    fun open3ds(d3s: D3S, callback: WebViewCallback) {
        watch(paymentUrlBack(), callback)
        // Names and values are HTML-encoded so that a quote in them cannot break out of the
        // attribute.
        val inputs = d3s.params.entries.joinToString("") { (name, value) ->
            "<input type=\"hidden\" name=\"${TextUtils.htmlEncode(name)}\" value=\"${TextUtils.htmlEncode(value)}\"/>"
        }
        // The form posts itself on load; JavaScript is turned on in watch() for this.
        val html = "<html><body onload=\"document.forms[0].submit()\">" +
            "<form method=\"post\" action=\"${TextUtils.htmlEncode(d3s.url)}\">$inputs</form></body></html>"
        // The bank's URL as base URL gives the page that origin instead of an empty one.
        loadDataWithBaseURL(d3s.url, html, "text/html", "utf-8", null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun watch(urlBack: UrlBack, callback: WebViewCallback) {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                isBackUrl(request.url.toString())

            // Older platforms call only this form, so both forms catch the back URLs.
            @Deprecated("Called below API 24")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = isBackUrl(url)

            /** A back URL ends the payment: reported, and not loaded. */
            private fun isBackUrl(url: String): Boolean = when {
                // A prefix match, so a back URL with added query parameters still matches;
                // returning true keeps the page from loading it.
                url.startsWith(urlBack.success) -> true.also { callback.onPageFinished() }
                url.startsWith(urlBack.failure) -> true.also { callback.onError() }
                else -> false
            }

            // Runs for every page, back URLs or not, so it only hides the progress.
            override fun onPageFinished(view: WebView, url: String?) {
                callback.hideProgress()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                callback.onProgressChanged(newProgress)
            }
        }
    }

    companion object {

        /** The pages the payment pages go back to: the app catches them, they are never shown. */
        fun paymentUrlBack() = UrlBack(ChainConfig.apiUrl + "payments/success/", ChainConfig.apiUrl + "payments/failure/")
    }
}
