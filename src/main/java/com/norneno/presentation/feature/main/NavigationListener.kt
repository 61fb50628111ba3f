package com.norneno.presentation.feature.main

/** Implemented by the activity that navigates between the main fragments. */
interface NavigationListener
