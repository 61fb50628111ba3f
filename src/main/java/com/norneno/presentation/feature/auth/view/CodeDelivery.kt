package com.norneno.presentation.feature.auth.view

/** How the server delivered the sign-in code: by SMS or by a call. */
enum class CodeDelivery {
    SMS,
    /**
     * Any value other than CALL shows the SMS text.
     */
    CALL
}
