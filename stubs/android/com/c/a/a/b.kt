/*
 * Stand-in for the obfuscated vector-path library (not served by any registry): a Drawable made from
 * a vector drawable resource whose named paths can be recoloured. Built on AndroidX
 * VectorDrawableCompat, whose parsed paths keep their android:name.
 */
package com.c.a.a

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Xml
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import org.xmlpull.v1.XmlPullParser

/**
 * The vector drawable [id], drawn through AndroidX's own parser even where the platform has one,
 * so that its paths can be found by name.
 */
class b(context: Context, @DrawableRes id: Int) : Drawable() {

    private val vector: VectorDrawableCompat

    init {
        val parser = context.resources.getXml(id)
        while (parser.next() != XmlPullParser.START_TAG) Unit
        vector = VectorDrawableCompat.createFromXmlInner(
            context.resources, parser, Xml.asAttributeSet(parser), context.theme
        )
    }

    /**
     * The path named [name] in the vector, or null when it has none. Recolour before the first draw:
     * the vector caches what it has drawn.
     */
    fun a(name: String): a? = targetByName.invoke(vector, name)?.let { a(it) }

    /** A named path of the vector. */
    inner class a(private val path: Any) {
        /** Sets the fill colour. */
        fun a(@ColorInt color: Int) = set("setFillColor", color)

        /** Sets the stroke colour. */
        fun b(@ColorInt color: Int) = set("setStrokeColor", color)

        private fun set(setter: String, color: Int) {
            path.javaClass.getDeclaredMethod(setter, Int::class.javaPrimitiveType)
                .apply { isAccessible = true }
                .invoke(path, color)
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) = vector.draw(canvas)

    override fun onBoundsChange(bounds: Rect) {
        vector.bounds = bounds
    }

    override fun getIntrinsicWidth() = vector.intrinsicWidth

    override fun getIntrinsicHeight() = vector.intrinsicHeight

    override fun setAlpha(alpha: Int) {
        vector.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        vector.colorFilter = colorFilter
    }

    @Suppress("DEPRECATION")
    override fun getOpacity() = vector.opacity

    private companion object {
        val targetByName = VectorDrawableCompat::class.java
            .getDeclaredMethod("getTargetByName", String::class.java)
            .apply { isAccessible = true }
    }
}
