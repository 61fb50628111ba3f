/*
 * Category row that draws its card with a shadow whose shape follows the row's position in its
 * group.
 */
package com.norneno.presentation.feature.menu.view

import android.view.View
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.view.holder.position.PositionType
import com.norneno.presentation.base.view.shadowRoundedView.ShadowType

class ShadowedCategoryViewHolder(private val view: View) : CategoryViewHolder(view) {

    override fun populate(categoryFood: CategoryFood, positionType: PositionType, animate: Boolean) {
        super.populate(categoryFood, positionType, animate)
        name.text = categoryFood.name
        // Stores the position name, such as FIRST, in the view tag after the shared colour setup
        // done in super.
        view.tag = positionType.toString()
        // Hidden only for ALONE and LAST rows, the ones that end a group.
        botDivider.setVisible(
                !(positionType === PositionType.ALONE || positionType === PositionType.LAST))

        // Only LAST and ALONE rows get a rounded bottom-left corner of spacing; FIRST and INSIDE
        // keep it square, and each shadow type mirrors the position.
        when (positionType) {
            PositionType.FIRST -> {
                mainGroup.setRadius(bottomLeft = 0)
                mainGroup.setShadowType(ShadowType.FIRST)
            }
            PositionType.LAST -> {
                mainGroup.setRadius(bottomLeft = spacing)
                mainGroup.setShadowType(ShadowType.LAST)
            }
            PositionType.INSIDE -> {
                mainGroup.setRadius(bottomLeft = 0)
                mainGroup.setShadowType(ShadowType.INSIDE)
            }
            PositionType.ALONE -> {
                mainGroup.setRadius(bottomLeft = spacing)
                mainGroup.setShadowType(ShadowType.ALONE)
            }
        }
    }
}
