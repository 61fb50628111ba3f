package com.norneno.presentation.feature.modifiers.adapter

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.foods.Modifier
import com.norneno.presentation.base.view.costView.CostTextView
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * A modifier row: its name with a check box and its price. A tap toggles the choice and reports it.
 */
class ModifierViewHolder(
        view: View,
        private val listener: ModifierListener
) : RecyclerView.ViewHolder(view) {

    private val check: CheckBox = view.findViewById(R.id.modifier_check)
    private val price: CostTextView = view.findViewById(R.id.modifier_price)
    private var modifier: Modifier? = null

    init {
        // A tap anywhere on the row goes through the check box, so both paths report once.
        view.setOnClickListener { check.toggle() }
        check.setOnCheckedChangeListener { _, checked ->
            val item = modifier ?: return@setOnCheckedChangeListener
            // The shared Modifier is changed in place, so the adapter's list keeps the choice when
            // rows are rebound.
            item.isChecked = checked
            listener.onModifierChanged(item)
        }
    }

    fun bind(item: Modifier) {
        // Cleared first so that setting the bound state does not report a change.
        modifier = null
        check.text = item.name
        check.isChecked = item.isChecked
        price.cost = item.cost
        modifier = item
    }

    interface ModifierListener {
        fun onModifierChanged(modifier: Modifier)
    }
}
