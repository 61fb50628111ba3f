package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norneno.presentation.utils.ImageLoader
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * An image view that loads its picture from a URL.
 */
class WebImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * 0 means no ratio is set, so the height is measured as usual.
     */
    private var ratio = 0f

    /**
     * Loads the image at [url]; [fade] cross-fades it in. A solid placeholder shows while it loads
     * and when there is none or it fails.
     */
    fun loadImage(url: String?, fade: Boolean, scaleType: ScaleType = ScaleType.CENTER_CROP) {
        this.scaleType = scaleType
        val request = ImageLoader.with(context).load(url).placeholder(R.color.grey_light).error(R.color.grey_light)
        if (fade) request.transition(DrawableTransitionOptions.withCrossFade())
        request.into(this)
    }

    /**
     * Keeps the view's proportions at [width] to [height]: its height follows its measured width.
     */
    fun resize(width: Int, height: Int) {
        // Height per unit of width. For example, resize(16, 9) gives 0.5625, so a view measured
        // 400 px wide becomes 225 px tall.
        ratio = height.toFloat() / width
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This runs after super, so measuredWidth is already known. The ratio then replaces
        // whatever height super chose.
        if (ratio > 0f) setMeasuredDimension(measuredWidth, (measuredWidth * ratio).toInt())
    }
}
