/*
 * Tints an EditText's text cursor with one colour: on Android Q and later through the public
 * cursor drawable property, before that by reading and writing TextView and editor fields by
 * reflection.
 */
package com.norneno.presentation.base.view

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Colours the text cursor of an EditText.
 */
object EditTextTint {

    fun setCursorColor(editText: EditText, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // mutate keeps the tint from reaching other views sharing the same drawable; without a
            // cursor drawable a shape 2 dp wide is made, e.g. 6 px at density 3.
            val cursor = editText.textCursorDrawable?.mutate() ?: GradientDrawable().apply {
                setSize((2 * editText.resources.displayMetrics.density).toInt(), 0)
            }
            cursor.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            editText.textCursorDrawable = cursor
        } else {
            // Before Q the cursor is a resource id held in TextView's private field; the editor
            // keeps the drawables it made from it.
            val resField = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            resField.isAccessible = true
            val drawable = ContextCompat.getDrawable(editText.context, resField.getInt(editText))!!
                .mutate().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
            val editorField = TextView::class.java.getDeclaredField("mEditor")
            editorField.isAccessible = true
            val editor = editorField.get(editText)
            val drawablesField = editor.javaClass.getDeclaredField("mCursorDrawable")
            drawablesField.isAccessible = true
            // The tinted drawable fills both slots of the array.
            drawablesField.set(editor, arrayOf(drawable, drawable))
        }
    }
}
