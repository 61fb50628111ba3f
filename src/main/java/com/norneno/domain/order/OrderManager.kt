package com.norneno.domain.order

import com.norneno.presentation.base.view.LoadingView

/**
 * The order's exchange with the server.
 */
object OrderManager {

    /** The sync of the order being placed. */
    object Sync {

        /** Stops waiting for the order's sync: the [view] leaves its loading state. */
        fun reset(view: LoadingView) {
            // This only hides the view; nothing else is reset.
            view.hideLoading()
        }
    }
}
