package com.norneno.extensions

import android.widget.Toast
import com.norneno.presentation.base.fragment.BaseFragment

/**
 * Extension to show a [Toast] message on the Fragment's activity.
 *
 * @param resId The string-resource containing the text to display.
 * @param duration The time to display the message.
 */
fun BaseFragment.showToast(resId: Int, duration: Int) {
    // Shown on the fragment's baseActivity; resId is a string resource and duration is a Toast
    // length constant.
    Toast.makeText(baseActivity, resId, duration).show()
}
