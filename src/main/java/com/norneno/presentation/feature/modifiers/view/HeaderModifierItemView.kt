/*
 * Shows one food item as a header card with an image, labels, name, description, a parameter
 * picker, current and struck-out prices, and a quantity counter. bind stores the Food that every
 * update method reads, so it must run before them. Counter and parameter changes are written
 * straight into that Food object, and changeListener is then fired so the owner can react.
 * Orientation changes, on attach and on configuration change, switch the container between
 * horizontal and vertical, resize the image box, reload the matching image variant and resend the
 * parameters.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.foods.Food
import com.norneno.extensions.bind
import com.norneno.extensions.setVisible
import com.norneno.presentation.util.PriceBinder
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.ParameterView
import com.norneno.presentation.base.view.SpacingItemDecoration
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.feature.menu.adapter.LabelAdapter
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * вью хэдера
 */
class HeaderModifierItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val container: LinearLayout by bind(R.id.item_modifier_container)
    private val imageContainer: RelativeLayout by bind(R.id.item_modifier_image_container)
    private val imageView: WebImageView by bind(R.id.item_modifier_image)
    private val labelRecycler: RecyclerView by bind(R.id.item_modifier_label_container)
    private val nameTextView: TextView by bind(R.id.item_modifier_name)
    private val descriptionTextView: TextView by bind(R.id.item_modifier_name_description)
    private val parameterView: ParameterView by bind(R.id.item_modifier_parameter)
    private val priceTextView: CostTextView by bind(R.id.item_modifier_price)
    private val oldPriceTextView: CostTextView by bind(R.id.item_modifier_old_price)
    private val counterView: CounterView by bind(R.id.food_item_counter)

    private val defaultPadding = resources.getDimensionPixelOffset(R.dimen.padding_little)

    private lateinit var food: Food
    private var labelAdapter: LabelAdapter? = null
    /**
     * Read live from the container, so it holds the current layout direction rather than a saved
     * earlier one; updateOrientation compares it with the target before changing anything.
     */
    private val previousOrientation get() = container.orientation

    var changeListener: (() -> Unit)? = null

    fun bind(food: Food) {
        // Raises the count to at least 1 on the caller's own Food object, e.g. 0 becomes 1.
        this.food = food.also { if (it.modifierCount < 1) it.modifierCount = 1 }
        updateImage()
        updateLabels()
        nameTextView.text = food.name
        descriptionTextView.text = food.description
        bindParameters(false)
        updateCounter()
        updatePrices(false)
        // Both callbacks change the Food bound here and fire changeListener even when nothing
        // changed, e.g. decreasing at 1 leaves 1 but still notifies.
        counterView.setListener(object : CounterView.CounterListener {
            override fun onIncrease() {
                food.modifierCount += 1
                updateCounter()
                changeListener?.invoke()
            }

            override fun onDecrease() {
                if (food.modifierCount > 1) food.modifierCount -= 1
                updateCounter()
                changeListener?.invoke()
            }
        })
        // Setting the flag with OR keeps repeated binds from changing other paint flags.
        oldPriceTextView.paintFlags = oldPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    private fun updateImage() {
        // A horizontal layout uses the landscape image and a vertical one the portrait image; a
        // missing image passes a null url.
        val url = if (previousOrientation == LinearLayout.HORIZONTAL) {
            food.image?.landscape
        } else {
            food.image?.portrait
        }

        imageView.loadImage(url, false, scaleType = ImageView.ScaleType.CENTER_CROP)
    }

    private fun updateLabels() {
        labelRecycler.setVisible(food.labels.isNotEmpty())
        if (food.labels.isNotEmpty()) {
            // The adapter, flow layout manager and spacing decoration are set up once per view, so
            // rebinding does not stack extra decorations and widen the gaps.
            if (labelAdapter == null) {
                labelAdapter = LabelAdapter().apply { labelRecycler.adapter = this }
                with(labelRecycler) {
                    layoutManager = FlowLayoutManager().apply { isAutoMeasureEnabled = true }
                    addItemDecoration(
                        SpacingItemDecoration(
                            defaultPadding,
                            0,
                            0,
                            defaultPadding
                        )
                    )
                }
            }
            labelAdapter?.items = food.labels
        }
    }

    /**
     * With reinit true, only the parameter list and selection are resent; the listener set by the
     * first bind stays in place.
     */
    private fun bindParameters(reinit: Boolean) {
        parameterView.setParameters(food.parameters, food.chosenParameter, false)
        if (reinit) return

        parameterView.setListener { parameter ->
            parameter.categoryModifiers = food.chosenParameter.categoryModifiers
            food.chosenParameter = parameter
            updatePrices(true)
            changeListener?.invoke()
        }
    }

    /**
     * Animated updates go through PriceBinder after a user pick; the first bind sets costs
     * directly.
     */
    private fun updatePrices(animate: Boolean) {
        val cost = food.chosenParameter.cost
        val oldCost = food.chosenParameter.oldCost
        // The old price shows only when oldCost is above 0; with oldCost 0 it is hidden and its
        // cost is left untouched.
        val isOldPricesVisible = oldCost > 0
        oldPriceTextView.setVisible(isOldPricesVisible)
        when (animate) {
            true -> {
                PriceBinder.bind(priceTextView, cost)
                if (isOldPricesVisible) PriceBinder.bind(oldPriceTextView, oldCost)
            }
            false -> {
                priceTextView.cost = cost
                if (isOldPricesVisible) oldPriceTextView.cost = oldCost
            }
        }
    }

    private fun updateCounter() {
        val count = food.modifierCount
        // A count of 0 switches the counter to its zero state and skips setCount.
        counterView.setZero(count == 0)
        if (count > 0) counterView.setCount(count)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateOrientation(container.resources.configuration.orientation)
    }

    /**
     * A null orientation is ignored; landscape maps to HORIZONTAL, and any other value, portrait
     * included, maps to VERTICAL.
     */
    private fun updateOrientation(orientation: Int?, forceUpdate: Boolean = false) {
        orientation ?: return
        val newOrientation = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.HORIZONTAL
        } else {
            LinearLayout.VERTICAL
        }

        // The layout, image and parameters are redone only when the direction changes or
        // forceUpdate is set.
        if (previousOrientation != newOrientation || forceUpdate) {
            val params: ViewGroup.LayoutParams?
            if (newOrientation == LinearLayout.VERTICAL) {
                // Vertical gives a full-width image box of fixed height; horizontal gives a square
                // box, using one dimension for both sides.
                val height =
                    context.resources.getDimensionPixelOffset(R.dimen.food_item_image_height_vertical)
                params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                container.orientation = LinearLayout.VERTICAL
            } else {
                val width =
                    context.resources
                        .getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
                params = LinearLayout.LayoutParams(width, width)
                container.orientation = LinearLayout.HORIZONTAL
            }

            imageContainer.layoutParams = params
            // The image variant follows the new layout.
            updateImage()
            // Resends the parameters after the layout switch without adding a second listener.
            bindParameters(true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateOrientation(newConfig?.orientation)
    }
}
