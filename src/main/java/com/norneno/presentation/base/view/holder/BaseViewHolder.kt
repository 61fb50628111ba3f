package com.norneno.presentation.base.view.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list holder with a selection state and one clickable view that reports clicks to the adapter.
 */
abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /** Set by the adapter before binding. */
    var isSelected: Boolean = false

    /** Receives this holder when its clickable view is tapped. */
    var onClick: ((BaseViewHolder) -> Unit)? = null

    protected fun setClickableView(view: View) {
        // onClick is read at tap time, so a listener set after this call still gets the click. A
        // null listener ignores the tap.
        view.setOnClickListener { onClick?.invoke(this) }
    }

    /** Called by the adapter when the holder is recycled. */
    open fun recycle() {}
}
