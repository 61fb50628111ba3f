/*
 * Kotlin extension functions for Android views: switching visibility, animating height through
 * layout params, lazy child-view lookup, showing and hiding the soft keyboard, EditText listeners
 * and filters, and a short press-like scale effect. The height animations pass each animated value
 * to updateHeight. Expanding first measures the content at the current width, and collapsing
 * animates down to zero. The lazy lookups use no locking, so they should be read on the thread
 * that owns the views.
 */
package com.norneno.extensions

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import com.norneno.domain.logging.ErrorLogger

/** === Visibility extensions === */

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.setVisible(show: Boolean) {
    // False uses GONE, so the view gives up its layout space; invisible() would keep it.
    if (show) visible() else gone()
}

/** === Animation extensions === */

fun View.startExpandAnimation(start: Int, end: Int, interpolator: TimeInterpolator, duration: Long) =
    ValueAnimator.ofInt(start, end).apply {
        // The cast to Int holds because the animator was built with ofInt; each frame reassigns
        // layout params, so every step lays the view out again.
        addUpdateListener { updateHeight(it.animatedValue as Int) }
        this.duration = duration
        this.interpolator = interpolator
        start()
    }

fun View.measureHeight(): Int {
    // The width is fixed at the current width and the height is left unspecified, so the result is
    // the height the content wants at this width, for example the full text height of a collapsed
    // panel.
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
    return measuredHeight
}

fun View.expandToMeasureHeight(interpolator: TimeInterpolator, duration: Long) =
    startExpandAnimation(height, measureHeight(), interpolator, duration)

fun View.startCollapseAnimation(interpolator: TimeInterpolator, duration: Long) =
    startExpandAnimation(height, 0, interpolator, duration)

fun View.updateHeight(height: Int) {
    val layoutParams = layoutParams
    layoutParams.height = height
    // Assigning the params back is what requests a new layout; changing the field alone would not.
    this.layoutParams = layoutParams
}

fun View.updateWidth(width: Int) {
    val layoutParams = layoutParams
    layoutParams.width = width
    this.layoutParams = layoutParams
}

fun View.toggleSelect() {
    isSelected = !isSelected
}

/** === View Binding === */

@Suppress("UNCHECKED_CAST")
fun <T> Activity.bind(@IdRes id: Int): Lazy<T> =
    lazyNone { findViewById<View>(id) as T }

@Suppress("UNCHECKED_CAST")
fun <T> View.bind(@IdRes id: Int): Lazy<T> =
    lazyNone { findViewById<View>(id) as T }

/**
 * NONE skips locking, so the first read must not race with reads from another thread.
 */
private fun <T> lazyNone(initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** === Keyboard === */

fun View.showSoftInput() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { imm ->
        windowToken?.let {
            imm.hideSoftInputFromWindow(it, 0)
        }
    }
}

/** === EditText === */

fun EditText.onTextChanged(onlyWhenFocused: Boolean = false, onChange: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            s?.let {
                // With onlyWhenFocused set, text set from code while the field is unfocused does
                // not reach onChange.
                if (!onlyWhenFocused || isFocused) onChange(it.toString())
            }
        }
        override fun afterTextChanged(s: Editable?) {}
    })
}

fun EditText.clearTextWatchers() {
    try {
        // Reads TextView's private listener list by reflection; if this throws, the error is
        // logged and the watchers stay attached.
        val field = TextView::class.java.getDeclaredField("mListeners")
        field.isAccessible = true
        (field[this] as? ArrayList<*>)?.clear()
    } catch (e: Exception) {
        ErrorLogger.log(e)
    }
}

fun EditText.setTextWithSelection(text: String?) {
    setText(text ?: "")
    // Puts the cursor at the end of the text; null becomes empty text with the cursor at 0.
    setSelection(text?.length ?: 0)
}

fun EditText.onDoneClicked(hideKeyboardOnDone: Boolean, listener: () -> Unit) {
    setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            listener()
            if (hideKeyboardOnDone) hideKeyboard()
            // Returning true consumes the Done action; any other action returns false and keeps
            // its default handling.
            return@OnEditorActionListener true
        }
        false
    })
}

fun EditText.limitLength(maxLength: Int) {
    // Replaces every existing input filter instead of adding to them.
    filters = arrayOf(InputFilter.LengthFilter(maxLength))
}

/** === Other view ops === */

fun TextView.setTextStyle(@StyleRes style: Int) {
    if (SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(style)
    } else {
        @Suppress("DEPRECATION")
        setTextAppearance(context, style)
    }
}

fun View.scaleAnimation() {
    clearAnimation()
    val zoomIn = ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 100
    }
    val zoomOut = ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 100
    }

    startAnimation(zoomIn)
    // The delay matches zoomIn's 100 ms, so the view shrinks to 90% about its center and returns,
    // taking 200 ms in all.
    postDelayed({ startAnimation(zoomOut) }, 100)
}
