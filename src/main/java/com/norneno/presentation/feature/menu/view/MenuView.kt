/*
 * Contract a menu screen fulfils: rendering food items and categories with favourites and basket
 * state, controlling progress and refresh, exposing retry, toggle and scroll-end callbacks, and
 * showing labels, a banner, the header, delivery info, a single food and an empty state.
 */
package com.norneno.presentation.feature.menu.view

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.domain.Basket
import com.norneno.domain.favorites.FavoritesSync
import com.norneno.domain.model.Banner
import com.norneno.domain.model.Delivery
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.feature.menu.model.HeaderMenuModel

interface MenuView : LoadingView {

    fun showFoodItems(model: FoodItemView.Model, categories: List<CategoryFood>,
                      sync: FavoritesSync, basket: Basket)

    /**
     * animate defaults to true here, unlike populate in CategoryViewHolder, so omitting it
     * requests animation.
     */
    fun updateItems(items: List<CategoryFood>, animate: Boolean = true)
    fun clearItems()
    fun hideProgress()
    fun showProgress(visible: Boolean)
    fun isRefreshing(): Boolean
    fun setRefresh(enable: Boolean)
    fun setOnRetryListener(listener: () -> Unit)

    fun setOnToggleListener(listener: (Boolean) -> Unit)
    fun setOnScrollEndListener(listener: () -> Unit)

    fun showLabels(labels: List<Label>)
    fun showEmptyState()
    fun isEmpty(): Boolean
    fun showBanner(banner: Banner)
    fun showHeaderMenu(model: HeaderMenuModel)
    fun showDelivery(basket: Basket, delivery: Delivery)
    fun showFood(item: Food)

}
