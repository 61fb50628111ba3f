package com.norneno.presentation.feature.menu.dialog

import androidx.fragment.app.FragmentManager
import com.norneno.presentation.base.sheet.BottomSheet

/**
 * The sheet is built once, at construction. Every show() call reuses that same instance under the
 * same tag.
 */
class WebSheetLauncher(
        private val fragmentManager: FragmentManager,
        url: String
) {
    private val sheet = BottomSheet.newInstance(url)

    fun show() {
        sheet.show(fragmentManager, BottomSheet.tag())
    }
}
