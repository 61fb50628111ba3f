package com.norneno.presentation.feature.main

/** Implemented by the activity that hosts the main fragments. */
interface MainListener
