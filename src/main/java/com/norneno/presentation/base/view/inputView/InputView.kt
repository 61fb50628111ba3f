/*
 * Fills a row inflated from view_input with one TitleListItem: bind picks text or edit mode, shows
 * only the matching child, applies the item's input settings and value to it, and getText later
 * reads from that same child.
 */
package com.norneno.presentation.base.view.inputView

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norneno.extensions.limitLength
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.view.titlelist.TitleListItem
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * A row of a title list (layout view_input): icon, title, and the value as text or as an edit
 * field, as the item's [InputViewType] says.
 */
class InputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Looked up lazily, on first use, after the layout's children have been inflated into this
     * view.
     */
    private val icon by lazy { findViewById<ImageView>(R.id.input_view_icon) }
    private val title by lazy { findViewById<TextView>(R.id.input_view_title) }
    private val text by lazy { findViewById<TextView>(R.id.input_view_text) }
    private val edit by lazy { findViewById<EditText>(R.id.input_view_edit) }
    private var type = InputViewType.TEXT

    fun bind(item: TitleListItem) {
        type = item.inputViewType
        icon.setImageResource(item.icon)
        // A required row gets an asterisk, e.g. "Phone" becomes "Phone *".
        title.text = if (item.requiredModel()) "${item.title} *" else item.title
        text.setVisible(type == InputViewType.TEXT)
        edit.setVisible(type == InputViewType.EDIT)
        val field = if (type == InputViewType.EDIT) edit else text
        if (item.inputTypeText != 0) field.inputType = item.inputTypeText
        field.setSingleLine(item.singleLine)
        // The length limit goes to the edit field even in text mode.
        if (item.maxCount > 0) edit.limitLength(item.maxCount)
        field.text = item.message
    }

    /** The value shown or typed. */
    fun getText(): String = (if (type == InputViewType.EDIT) edit else text).text.toString()
}
