package com.norneno.presentation.base.adapter.list

import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter over a list of items; setting [items] redraws the list.
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var items: List<T> = emptyList()
        set(value) {
            field = value
            // Any assignment redraws every row, even when the new list equals the old one.
            notifyDataSetChanged()
        }

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size
}
