package com.norneno.presentation.feature.menu.dialog

import androidx.fragment.app.FragmentManager
import com.norneno.presentation.base.sheet.BottomSheet

/**
 * Every show() call builds a new sheet for the url and shows it under the same tag.
 */
class WebSheetLauncher(
        private val fragmentManager: FragmentManager,
        private val url: String
) {
    private val sheet get() = BottomSheet.newInstance(url)

    fun show() {
        sheet.show(fragmentManager, BottomSheet.tag())
    }
}
