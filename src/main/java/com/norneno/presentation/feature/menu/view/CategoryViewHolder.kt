/*
 * Base view holder for a menu category row that colours its name, arrow and shadow from the
 * selection state and from whether the category is custom. populate records the custom flag,
 * recolours the row and copies the holder's selection onto the rounded group; recycle recolours
 * from the last recorded flag. Subclasses set the text, corner radii and shadow shape after
 * calling super.
 */
package com.norneno.presentation.feature.menu.view

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.extensions.accentColor
import com.norneno.extensions.getColorCompatAttr
import com.norneno.extensions.getDimensionPixel
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.base.view.holder.BaseViewHolder
import com.norneno.presentation.base.view.holder.position.PositionType
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowType
import ru.NorneNo.SmolenskKafeMishka.R

abstract class CategoryViewHolder(
        view: View
) : BaseViewHolder(view) {

    /**
     * Cached from the last populate call; resolveMainTextColor reads it, so it must be set before
     * updateColors runs.
     */
    private var custom: Boolean = false

    private val group: View = itemView.findViewById(R.id.category_group)

    protected val mainGroup: ShadowRoundedView = itemView.findViewById(R.id.category_main_group)
    protected val topDivider: View = itemView.findViewById(R.id.category_top_divider)
    protected val botDivider: View = itemView.findViewById(R.id.category_bot_divider)
    protected val name: TextView = itemView.findViewById(R.id.category_name)
    private val arrow: ArrowView = itemView.findViewById(R.id.category_arrow)

    protected val spacing = view.context.getDimensionPixel(R.dimen.spacing_big)
    private val selectedTextColor = view.context.getColorCompatAttr(R.attr.colorButtonText)
    private val backgroundColor = view.context.getColorCompatAttr(R.attr.colorBackground)

    init {
        setClickableView(group)
    }

    /**
     * Both subclasses call this first and only then set the name and radii, so colours and the
     * group's selected state are already current.
     */
    @CallSuper
    open fun populate(categoryFood: CategoryFood,
                      positionType: PositionType,
                      animate: Boolean = false
    ) {
        custom = categoryFood.customCategory
        updateColors()

        mainGroup.isSelected = isSelected
    }

    override fun recycle() = updateColors()

    protected fun setShadowType(type: ShadowType)
            = mainGroup.setShadowType(type)

    /**
     * Custom categories use the accent colour for text, and the others use the theme's main text
     * colour.
     */
    private fun resolveMainTextColor()
            = if (custom) itemView.context.accentColor
        else itemView.context.getColorCompatAttr(R.attr.colorMainText)

    /**
     * Selected rows use colorButtonText for the name and the arrow tint and the accent colour for
     * the shadow; unselected rows use the main text colour and the background colour, and the
     * arrow rotation follows the same flag.
     */
    private fun updateColors() {
        name.setTextColor(if (isSelected) selectedTextColor else resolveMainTextColor())
        arrow.colorFilter = PorterDuffColorFilter(
                if (isSelected) selectedTextColor else resolveMainTextColor(),
                PorterDuff.Mode.MULTIPLY
        )
        arrow.setRotationArrow(isSelected)
        val shadowColor = if(isSelected) itemView.context.accentColor else backgroundColor
        mainGroup.setShadowColor(shadowColor)
    }
}
