package com.norneno.data.dto

/** An image in the two orientations of the screen showing it. */
class Image(
    val landscape: String? = null,
    val portrait: String? = null
)
