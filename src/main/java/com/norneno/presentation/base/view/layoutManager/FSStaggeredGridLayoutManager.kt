package com.norneno.presentation.base.view.layoutManager

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.norneno.domain.logging.ErrorLogger

/**
 * A vertical staggered grid that logs, instead of crashing on, the inconsistency RecyclerView
 * reports when the data changes during a layout pass.
 */
class FSStaggeredGridLayoutManager(
    context: Context?,
    spanCount: Int
) : StaggeredGridLayoutManager(spanCount, VERTICAL) {

    /**
     * Overridden only to guard the layout pass; the layout itself is left to
     * StaggeredGridLayoutManager.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            ErrorLogger.log(e)
        }
    }
}
