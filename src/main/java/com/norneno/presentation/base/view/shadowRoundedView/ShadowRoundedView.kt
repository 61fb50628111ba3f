package com.norneno.presentation.base.view.shadowRoundedView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.norneno.extensions.dpToPx
import com.norneno.extensions.getColorCompatAttr
import com.norneno.extensions.getDimensionPixel
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * A container drawn as a rounded card of the theme background, with a shadow on the edges its
 * [ShadowType] names. Edges without shadow are drawn past the view's bounds, so cards of one group
 * join into one shape.
 */
open class ShadowRoundedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Shadow blur radius, and also the inset of each shadowed edge, so the blur fits inside the
     * bounds. At a density of 2 this is 8 px: an ALONE card 200 by 100 px draws its rect from (8,
     * 8) to (192, 92).
     */
    private val shadowSize = context.dpToPx(4)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColorCompatAttr(R.attr.colorBackground)
    }
    private val path = Path()
    private var type = ShadowType.ALONE
    private var color = context.getColorCompatAttr(R.attr.colorBackground)
    /**
     * Every corner starts at spacing_big until setRadius changes it.
     */
    private val corners = IntArray(4) { context.getDimensionPixel(R.dimen.spacing_big) }

    /** The edges that cast a shadow. */
    val shadowType: ShadowType get() = type

    val shadowColor: Int get() = color

    /** Corner radii in px: top left, top right, bottom right, bottom left. */
    val radii: List<Int> get() = corners.toList()

    init {
        // FrameLayout skips onDraw by default. Without this call the card is never painted.
        setWillNotDraw(false)
        // Shadow layers on shapes are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setShadowType(type: ShadowType) {
        this.type = type
        invalidate()
    }

    fun setShadowColor(color: Int) {
        this.color = color
        invalidate()
    }

    /**
     * Sets the corner radii in px; a corner not named keeps its radius. A negative radius draws as
     * a square corner.
     */
    fun setRadius(
        topLeft: Int = corners[0],
        topRight: Int = corners[1],
        bottomRight: Int = corners[2],
        bottomLeft: Int = corners[3]
    ) {
        corners[0] = topLeft
        corners[1] = topRight
        corners[2] = bottomRight
        corners[3] = bottomLeft
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = if (type == ShadowType.NONE) 0f else shadowSize.toFloat()
        // For LAST and INSIDE the top edge moves up past the bounds, so no shadow shows there and
        // the card joins the one above it.
        val top = if (type == ShadowType.LAST || type == ShadowType.INSIDE) -inset else inset
        // For FIRST and INSIDE the bottom edge moves down past the bounds, joining the card below.
        val bottom = if (type == ShadowType.FIRST || type == ShadowType.INSIDE) -inset else inset
        val rect = RectF(inset, top, width - inset, height - bottom)
        if (type == ShadowType.NONE) {
            paint.clearShadowLayer()
        } else {
            // The shadow has its own colour, separate from the fill. It is centred, with no
            // offset.
            paint.setShadowLayer(inset, 0f, 0f, color)
        }
        // A negative radius is clamped to 0, which gives a square corner. Each radius is used for
        // both x and y.
        val radii = corners.map { it.coerceAtLeast(0).toFloat() }
        path.reset()
        path.addRoundRect(rect, floatArrayOf(radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]), Path.Direction.CW)
        canvas.drawPath(path, paint)
        // The card is painted before super, so the view's own drawing and its children sit on top
        // of it.
        super.onDraw(canvas)
    }
}
