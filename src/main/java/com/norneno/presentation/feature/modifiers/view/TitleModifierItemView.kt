/*
 * Shows one modifier category as a title above a list of its modifiers. onFinishInflate configures
 * the list once the inflated children exist. bind then sets the title and attaches a new
 * ModifierAdapter for the category on each call, passing on the listener.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.extensions.bind
import com.norneno.presentation.feature.modifiers.adapter.ModifierAdapter
import com.norneno.presentation.feature.modifiers.adapter.ModifierViewHolder
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * вью для категории модификатора
 */
class TitleModifierItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val modifierTitle: TextView by bind(R.id.item_modifier_text)
    private val modifierList: RecyclerView by bind(R.id.item_modifier_list)

    override fun onFinishInflate() {
        super.onFinishInflate()
        with(modifierList) {
            layoutManager = LinearLayoutManager(this@TitleModifierItemView.context)
            // Nested scrolling is off, leaving scrolling to the enclosing parent, and with no item
            // animator updates appear without change animations.
            isNestedScrollingEnabled = false
            itemAnimator = null
        }
    }

    fun bind(category: CategoryModifiers, listener: ModifierViewHolder.ModifierListener) {
        modifierTitle.text = category.name
        modifierList.adapter = ModifierAdapter(category, listener)
    }
}
