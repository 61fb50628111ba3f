/*
 * Shows strings as single-line rows and forwards each tap to one listener as the row's index;
 * setItems swaps the whole list.
 */
package com.norneno.presentation.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of plain text rows; a tap reports the row's index.
 */
class TextItemAdapter : RecyclerView.Adapter<TextItemAdapter.TextViewHolder>() {

    private var items: List<String> = emptyList()
    private var onItemClick: ((Int) -> Unit)? = null

    /**
     * The list is replaced, not merged, and notifyDataSetChanged rebinds every row.
     */
    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        // The root of simple_list_item_1 is a TextView, which is what lets the cast hold.
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        return TextViewHolder(view)
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        holder.textView.text = items[position]
    }

    override fun getItemCount(): Int = items.size

    inner class TextViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView) {
        init {
            // The listener is read at tap time, so one set after holders exist still applies;
            // adapterPosition gives the row's current index.
            textView.setOnClickListener { onItemClick?.invoke(adapterPosition) }
        }
    }
}
