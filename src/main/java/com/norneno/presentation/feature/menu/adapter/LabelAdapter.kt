/*
 * Binds a list of labels to text rows; setting items replaces the whole list and redraws every
 * row.
 */
package com.norneno.presentation.feature.menu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.foods.Label
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Shows the labels of a food as small text chips.
 */
class LabelAdapter : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {

    var items: List<Label> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The layout's root must be a TextView, because the holder keeps it as one; any other root
     * makes this cast fail.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LabelViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_label, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        holder.textView.text = items[position].name
    }

    /**
     * An empty list, the starting value, shows no rows.
     */
    override fun getItemCount() = items.size

    class LabelViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
