/*
 * Built through newInstance, which stores the URL in the fragment arguments; onCreateView reads it
 * back and loads it into a WebView that fills the sheet.
 */
package com.norneno.presentation.base.sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet showing a web page.
 */
class BottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            // Links open inside the sheet instead of in a browser.
            webViewClient = WebViewClient()
            // requireArguments throws when the sheet has no arguments; a missing URL key becomes
            // an empty string.
            loadUrl(requireArguments().getString(KEY_URL).orEmpty())
        }

    companion object {
        private const val KEY_URL = "KEY_URL"

        /**
         * Holding the URL in arguments lets the platform restore it when it recreates the
         * fragment.
         */
        fun newInstance(url: String) = BottomSheet().apply {
            arguments = Bundle().apply { putString(KEY_URL, url) }
        }

        fun tag(): String = BottomSheet::class.java.simpleName
    }
}
