package com.norneno.presentation.base.view.shadowRoundedView

/**
 * Which edges of a [ShadowRoundedView] cast a shadow: FIRST opens at the bottom, LAST at the top,
 * INSIDE at both, ALONE nowhere; NONE draws no shadow.
 */
enum class ShadowType {
    /**
     * NONE also drops the inset, so the card fills the whole view.
     */
    NONE,
    FIRST,
    LAST,
    INSIDE,
    ALONE
}
