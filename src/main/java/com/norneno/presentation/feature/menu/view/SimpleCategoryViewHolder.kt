/*
 * Category row without a shadow whose bottom-left corner rounding depends on position, selection
 * and the custom flag; a top divider marks FIRST and ALONE rows.
 */
package com.norneno.presentation.feature.menu.view

import android.view.View
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.view.holder.position.PositionType
import com.norneno.presentation.base.view.shadowRoundedView.ShadowType

class SimpleCategoryViewHolder(itemView: View) : CategoryViewHolder(itemView) {
    init {
        // Set once at creation, because populate never changes the shadow type.
        setShadowType(ShadowType.NONE)
        mainGroup.setRadius(topLeft = 0, topRight = 0,
                bottomRight = -spacing, bottomLeft = 0)
    }
    override fun populate(categoryFood: CategoryFood, positionType: PositionType,
                          animate: Boolean) {
        super.populate(categoryFood, positionType, animate)
        name.text = categoryFood.name
        topDivider.setVisible(positionType == PositionType.FIRST
                || positionType == PositionType.ALONE)

        // && binds tighter than ||, so the second branch reads LAST || (ALONE && ...); together
        // with the first branch, every ALONE and LAST row gets bottomLeft = spacing. For example,
        // an ALONE, selected, custom row fails the first test but passes the second, while FIRST
        // and INSIDE rows fall to else.
        when {
            positionType == PositionType.ALONE && !isSelected && categoryFood.customCategory ->
                mainGroup.setRadius(bottomLeft = spacing)
            positionType == PositionType.LAST ||
                    positionType == PositionType.ALONE
                    && !(categoryFood.customCategory && !isSelected) ->
                mainGroup.setRadius(bottomLeft = spacing)
            positionType == PositionType.LAST && categoryFood.customCategory ->
                mainGroup.setRadius(bottomLeft = spacing)
            else -> mainGroup.setRadius(topRight = 0, bottomLeft = 0)
        }

        if (categoryFood.customCategory && !isSelected) return
    }
}
