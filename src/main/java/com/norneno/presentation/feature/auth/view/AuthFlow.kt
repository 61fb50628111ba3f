package com.norneno.presentation.feature.auth.view

/**
 * What the code screen asks for: only the code ([PIN]), or also the fields a new client has to
 * fill in ([SIGN_UP]).
 */
enum class AuthFlow {
    PIN,
    /**
     * Also builds one input for each field the server's field error names.
     */
    SIGN_UP
}
