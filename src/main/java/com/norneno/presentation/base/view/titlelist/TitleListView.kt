package com.norneno.presentation.base.view.titlelist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norneno.presentation.base.view.inputView.InputView
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * A titled list of rows, one [InputView] per [TitleListItem], in the items' order.
 */
class TitleListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * The linked map keeps insertion order, which is the items' order. Rows are keyed by item, so
     * with two equal items both rows are shown but only the later one is kept here.
     */
    private val rows = LinkedHashMap<TitleListItem, InputView>()

    /** Each item's row, in the items' order. */
    val views: Map<TitleListItem, InputView> get() = rows

    init {
        orientation = VERTICAL
    }

    /**
     * Replaces the rows. [title], when given, heads the list; [parent] is the group the list will
     * be shown in, whose layout params the rows are inflated for.
     */
    fun setItems(title: String?, items: List<TitleListItem>, parent: ViewGroup? = null) {
        // Both the views and the map are cleared, so views never lists rows that are gone.
        removeAllViews()
        rows.clear()
        val inflater = LayoutInflater.from(context)
        if (title != null) {
            addView(TextView(context).apply { text = title })
        }
        items.forEach { item ->
            val row = inflater.inflate(R.layout.view_input, parent ?: this, false) as InputView
            row.bind(item)
            rows[item] = row
            addView(row)
        }
    }
}
