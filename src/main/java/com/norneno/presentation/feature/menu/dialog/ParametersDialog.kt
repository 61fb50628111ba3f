/*
 * Shows food parameters as tappable text rows in a dialog. Each parameter's fullDescription
 * becomes one row of a RecyclerView, and the dialog is built once in init, so every show() opens
 * the same dialog.
 */
package com.norneno.presentation.feature.menu.dialog

import android.app.Dialog
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.extensions.createDialog
import com.norneno.presentation.base.adapter.TextItemAdapter

class ParametersDialog(context: Context, parameters: List<FoodParameter>) {
    /**
     * Receives the tapped row index, which matches the position in parameters. It is read only at
     * tap time, so it may be set after construction, and the dialog closes whether or not it is
     * set.
     */
    var onItemClick: ((Int) -> Unit)? = null
    private val dialog: Dialog

    init {
        val names = parameters.map { it.fullDescription }

        val adapter = TextItemAdapter()
        adapter.setItems(names)

        val view = RecyclerView(context)
        view.layoutManager = LinearLayoutManager(context)
        view.adapter = adapter

        dialog = context.createDialog(
            view = view
        )
        adapter.setOnItemClick {
            onItemClick?.invoke(it)
            dialog.dismiss()
        }
    }

    fun show() = dialog.show()
}
