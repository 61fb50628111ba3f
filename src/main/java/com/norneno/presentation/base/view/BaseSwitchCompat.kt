/*
 * Switch whose thumb and track are tinted after inflation: grey when unchecked and the accent
 * color when checked. On API 21 and above, a ripple background also gets an accent or grey ripple
 * color. In PRIMARY mode all of this tinting is applied; in NONE mode the drawables are left as
 * inflated.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import com.norneno.extensions.accentColor
import com.norneno.extensions.getColorCompat
import ru.NorneNo.SmolenskKafeMishka.R

class BaseSwitchCompat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwitchCompat(context, attrs) {

    private var tintMode: TintMode = TintMode.PRIMARY

    private val grey by lazy { context.getColorCompat(R.color.grey_light) }
    /**
     * Each state set pairs by index with the color arrays below. The unchecked state
     * (-state_checked) maps to grey and checked maps to the accent color, and ColorStateList picks
     * the first set that matches.
     */
    private val checkedStates = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
    )
    /**
     * These arrays read grey while the view is being constructed, so the lazy grey is resolved at
     * construction time.
     */
    private val thumbColors = intArrayOf(grey, context.accentColor)
    private val trackColors = intArrayOf(grey, context.accentColor)

    /**
     * The empty set matches every state, so it must stay last. Enabled and checked gives the
     * accent ripple; every other state gives grey.
     */
    private val rippleStates = arrayOf(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked),
            intArrayOf()
    )
    /**
     * An alpha of 120 out of 255 makes both ripple colors about 47% opaque.
     */
    private val rippleColors = intArrayOf(
            ColorUtils.setAlphaComponent(context.accentColor, 120),
            ColorUtils.setAlphaComponent(grey, 120)
    )

    override fun onFinishInflate() {
        super.onFinishInflate()

        when (tintMode) {
            TintMode.PRIMARY -> {
                thumbDrawable?.also {
                    DrawableCompat.setTintList(
                            DrawableCompat.wrap(it),
                            ColorStateList(checkedStates, thumbColors)
                    )
                }
                trackDrawable?.also {
                    DrawableCompat.setTintList(
                            DrawableCompat.wrap(it),
                            ColorStateList(checkedStates, trackColors)
                    )
                    // An alpha of 100 out of 255 (about 39%) makes the track lighter than the
                    // thumb, which uses the same colors.
                    it.alpha = 100
                }

                // RippleDrawable exists only from Lollipop; the as? cast skips backgrounds that
                // are not ripples.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    (background as? RippleDrawable)?.setColor(
                            ColorStateList(
                                    rippleStates,
                                    rippleColors
                            )
                    )
                }
            }

            TintMode.NONE -> Unit
        }
    }

    enum class TintMode {
        PRIMARY,
        NONE
    }
}
