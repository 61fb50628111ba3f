package com.norneno.presentation.utils

import android.content.Context
import com.bumptech.glide.Glide

/**
 * The app's image loader: Glide under the app's name.
 */
object ImageLoader {
    /**
     * Tied to the lifecycle of the given context by Glide.
     */
    fun with(context: Context) = Glide.with(context)
}
