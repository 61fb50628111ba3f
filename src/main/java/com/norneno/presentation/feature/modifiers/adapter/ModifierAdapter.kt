/*
 * Shows one category's modifiers in order, one row per modifier, and every row reports its changes
 * to the one listener passed in. The category is fixed at construction, so a different category
 * needs a new adapter.
 */
package com.norneno.presentation.feature.modifiers.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.foods.CategoryModifiers
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Lists the modifiers of one category, one checkable row each.
 */
class ModifierAdapter(
        private val category: CategoryModifiers,
        private val listener: ModifierViewHolder.ModifierListener
) : RecyclerView.Adapter<ModifierViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ModifierViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifier, parent, false),
            listener
    )

    /**
     * The position maps straight into the modifier list, and the holder does the binding.
     */
    override fun onBindViewHolder(holder: ModifierViewHolder, position: Int) =
            holder.bind(category.modifiers[position])

    override fun getItemCount() = category.modifiers.size
}
