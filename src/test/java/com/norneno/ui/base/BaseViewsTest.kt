/*
 * Builds each base widget straight from a Robolectric attribute set, inside a plain activity that
 * has the app theme, and checks what the widget takes from those attributes and from the theme.
 * The checks cover the hint and cursor tint, a text colour held by a mode, dimming when disabled,
 * image colour filters, and the tints on the switch thumb and track. The switch colours are read
 * back by drawing the thumb into a bitmap and sampling it, then comparing each channel within a
 * tolerance, because a drawn pixel need not equal the tint exactly. setUp runs before every test,
 * so each test starts with a new themed activity.
 */
package com.norneno.ui.base

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.core.content.ContextCompat
import com.norneno.extensions.accentColor
import com.norneno.presentation.base.view.BaseEditText
import com.norneno.presentation.base.view.BaseImageView
import com.norneno.presentation.base.view.BaseSwitchCompat
import com.norneno.presentation.base.view.BaseTextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.NorneNo.SmolenskKafeMishka.R

/** The base views, built from layout attributes as a layout would build them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BaseViewsTest {

    /**
     * Recreated before each test; the widgets resolve theme attributes, such as the accent colour,
     * through this context.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // The theme is applied after create() but before any widget is built, so the theme
        // attributes the views read resolve against the app theme.
        activity.setTheme(R.style.AppTheme)
    }

    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    @Test
    fun editTextTakesHintFromStringResourceAndTintsCursor() {
        // hintRes is given a string reference, so the check below needs the view to resolve that
        // reference to the string's text rather than keep the literal.
        val edit = BaseEditText(activity, attrs(R.attr.hintRes to "@string/app_name"))

        assertEquals("Kafe Mishka", edit.hint)
        // PorterDuffColorFilter equality compares both the colour and the mode, so the cursor must
        // be tinted in the accent colour with SRC_IN exactly.
        assertEquals(
            PorterDuffColorFilter(activity.accentColor, PorterDuff.Mode.SRC_IN),
            edit.textCursorDrawable!!.colorFilter
        )
    }

    @Test
    fun primaryTextViewKeepsAccentColourAndDisabledIsDimmed() {
        val view = BaseTextView(activity, attrs(R.attr.textMode to "primary", R.attr.textRes to "@string/app_name"))
        // Red is set after construction, so the check below shows that primary mode overrides
        // later colour changes.
        view.setTextColor(Color.RED)

        assertEquals("Kafe Mishka", view.text.toString())
        assertEquals(activity.accentColor, view.currentTextColor)

        // Without textMode the view keeps whatever colour it is given; this is the baseline for
        // the text-appearance check that follows.
        val plain = BaseTextView(activity, attrs())
        plain.setTextColor(Color.RED)
        assertEquals(Color.RED, plain.currentTextColor)

        // A text appearance can switch the mode on.
        plain.setTextAppearance(R.style.TextAppearance_Primary)
        // The colour is set again after the appearance is applied, to show that the mode now
        // overrides explicit colours and not just the appearance's own colour.
        plain.setTextColor(Color.RED)
        assertEquals(activity.accentColor, plain.currentTextColor)

        plain.isEnabled = false
        assertEquals(0.4f, plain.alpha)
    }

    @Test
    fun imageViewTakesColourAttributeOrIconColour() {
        // With imageColor given, the expected filter is MULTIPLY in that colour.
        val grey = ContextCompat.getColor(activity, R.color.grey_light)
        val coloured = BaseImageView(activity, attrs(R.attr.imageColor to "@color/grey_light"))
        assertEquals(PorterDuffColorFilter(grey, PorterDuff.Mode.MULTIPLY), coloured.colorFilter)

        // colorIcon is main_color in the app theme.
        val plain = BaseImageView(activity)
        val icon = ContextCompat.getColor(activity, R.color.main_color)
        // With no attributes, the view falls back to the theme's icon colour, using the same
        // MULTIPLY mode.
        assertEquals(PorterDuffColorFilter(icon, PorterDuff.Mode.MULTIPLY), plain.colorFilter)
    }

    @Test
    fun switchTintsThumbAndTrackAfterInflation() {
        val switch = BaseSwitchCompat(activity, attrs())
        // onFinishInflate is protected and is normally called by LayoutInflater, so a view built
        // in code never gets it. The test calls it through reflection to run the tinting the
        // switch does after inflation.
        View::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(switch)

        assertEquals(100, switch.trackDrawable!!.alpha)
        switch.isChecked = true
        // The thumb tint depends on drawable state, so the state is set by hand. The checked state
        // should draw the accent colour, and the empty state below should draw the light grey.
        switch.thumbDrawable!!.state = intArrayOf(android.R.attr.state_checked)
        assertNear(activity.accentColor, tintOf(switch.thumbDrawable!!))
        switch.thumbDrawable!!.state = intArrayOf()
        assertNear(ContextCompat.getColor(activity, R.color.grey_light), tintOf(switch.thumbDrawable!!))
    }

    /** The colour the drawable paints at its centre. */
    /** Drawn colours are compared per channel, as the thumb's edge shading may blend in. */
    private fun assertNear(expected: Int, actual: Int) =
        listOf(16, 8, 0).forEach { assertEquals((expected shr it and 255).toDouble(), (actual shr it and 255).toDouble(), 12.0) }

    /**
     * Renders the drawable into a new bitmap and returns the pixel in the middle. Each size is at
     * least 8, because a drawable with no intrinsic size reports -1 and createBitmap rejects sizes
     * below 1. For example, an intrinsic size of -1 by 20 becomes an 8 by 20 bitmap that is
     * sampled at (4, 10).
     */
    private fun tintOf(drawable: Drawable): Int {
        val w = drawable.intrinsicWidth.coerceAtLeast(8)
        val h = drawable.intrinsicHeight.coerceAtLeast(8)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(bitmap))
        return bitmap.getPixel(w / 2, h / 2)
    }
}
