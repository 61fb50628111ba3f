/*
 * Builds app-styled AlertDialogs from a title, a message, an optional custom view and buttons
 * declared in a DialogBuilder lambda. Every showDialog and createDialog overload passes its
 * arguments to buildDialog and fills the omitted ones with null, or with true for cancelable.
 * showDialog does nothing when the debug flag disables dialogs or the context is a finishing or
 * destroyed Activity. createDialog skips those checks and returns the dialog unshown. buildDialog
 * inflates the custom layout, runs the lambda to collect button models, then adds the custom view
 * and one button per model to the container.
 */
package com.norneno.extensions

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.norneno.data.debug.DebugFlags
import com.norneno.data.dto.DialogModel
import com.norneno.presentation.base.dialog.DialogBuilder
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.utils.DrawableUtils
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Resolves stringRes to text before delegating; a null id leaves the dialog without a message.
 */
fun BaseFragment.showDialog(
        @StringRes stringRes: Int? = null,
        cancelable: Boolean = true,
        function: (DialogBuilder.() -> Unit)? = null
) {
    context.showDialog(
            title = null,
            message = stringRes?.getStringRes(),
            cancelable = cancelable,
            view = null,
            function = function
    )
}

fun BaseFragment.showDialog(function: DialogBuilder.() -> Unit) {
    context.showDialog(
            title = null,
            message = null,
            cancelable = true,
            view = null,
            function = function
    )
}

fun Context.showDialog(
        @StringRes stringRes: Int? = null,
        cancelable: Boolean = true,
        function: (DialogBuilder.() -> Unit)? = null
) {
    showDialog(
            title = null,
            message = stringRes?.getStringRes(),
            cancelable = cancelable,
            view = null,
            function = function
    )
}

fun Context.showDialog(
        message: String? = null,
        cancelable: Boolean = true,
        function: (DialogBuilder.() -> Unit)? = null
) {
    showDialog(
            title = null,
            message = message,
            cancelable = cancelable,
            view = null,
            function = function
    )
}

fun Context.showDialog(function: DialogBuilder.() -> Unit) {
    showDialog(
            title = null,
            message = null,
            cancelable = true,
            view = null,
            function = function
    )
}

fun Context.showDialog(
        title: String? = null,
        message: String? = null,
        cancelable: Boolean = true,
        view: View? = null,
        function: (DialogBuilder.() -> Unit)? = null
) {
    // The flag is checked only on this path, so createDialog still builds dialogs while it is set.
    if (DebugFlags.isDialogsDisabled()) return

    // A context that is not an Activity skips this check and always reaches show().
    if ((this as? Activity)?.run { isFinishing || isDestroyed } == true) {
        return
    }

    buildDialog(this, title, message, cancelable, view, function).show()
}

fun Context.createDialog(
        title: String? = null,
        message: String? = null,
        cancelable: Boolean = true,
        view: View? = null,
        function: (DialogBuilder.() -> Unit)? = null
): AlertDialog {
    return buildDialog(this, title, message, cancelable, view, function)
}

/**
 * Like the other createDialog but with no message, and with view placed before cancelable in
 * positional order.
 */
fun Context.createDialog(
        title: String? = null,
        view: View? = null,
        cancelable: Boolean = true,
        function: (DialogBuilder.() -> Unit)? = null
): AlertDialog {
    return buildDialog(this, title, null, cancelable, view, function)
}

private fun buildDialog(
        context: Context,
        title: String?,
        message: String?,
        cancelable: Boolean,
        view: View?,
        function: (DialogBuilder.() -> Unit)?
): AlertDialog {
    val builder = AlertDialog.Builder(context, R.style.MainDialog)
    val root = LayoutInflater.from(context).inflate(R.layout.custom_dialog_view, null, false)
    builder.setView(root)
    builder.setCancelable(cancelable)
    // The dialog is created before the layout is filled in; the edits below still appear because
    // they change the same root view.
    val dialog = builder.create()
    val buttonsContainer: ViewGroup = root.findViewById(R.id.custom_dialog_container)
    buttonsContainer.background = DrawableUtils.dialogBackground(context)

    val titleTv: TextView = root.findViewById(R.id.custom_dialog_title)

    if (title != null) {
        titleTv.text = title
    }

    when {
        // A missing title falls back to the platform alert title only when there is a message: a
        // null title with message "Saved" shows that default title, while an empty title and empty
        // message hide the title view.
        title.isNullOrEmpty() && !message.isNullOrEmpty() -> {
            titleTv.text = android.R.string.dialog_alert_title.getStringRes()
        }
        (title.isNullOrEmpty() && message.isNullOrEmpty()) -> titleTv.gone()
    }

    val dialogBuilder = DialogBuilder()
    function?.invoke(dialogBuilder)
    val buttons = dialogBuilder.getButtons()

    if (view != null) {

        // Removing first lets a view already in this container be added again without throwing; it
        // lands above the buttons added later.
        buttonsContainer.removeView(view)
        buttonsContainer.addView(view)

        // The gap below the custom view is needed only when buttons follow it.
        val bottomMargin = if (buttons.isNotEmpty()) context.getDimensionPixel(R.dimen.spacing_big) else 0

        (view.layoutParams as ViewGroup.MarginLayoutParams?)?.bottomMargin = bottomMargin
    }

    if (message.isNullOrEmpty()) {
        root.findViewById<View>(R.id.custom_dialog_message).gone()
        root.findViewById<View>(R.id.custom_dialog_message_group).gone()
    } else {
        root.findViewById<TextView>(R.id.custom_dialog_message).text = message
    }

    // With no buttons this is -1, so no position matches and the loop adds nothing.
    val lastPosition = buttons.size - 1

    buttons.forEachIndexed { position, model ->
        addButton(buttonsContainer, model, dialog, position == lastPosition)
    }

    dialog.run {
        // This is called before show(), as window features require; the transparent window leaves
        // the container's own background as the visible frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.transparent)
    }

    return dialog
}

private fun addButton(
        container: ViewGroup,
        model: DialogModel,
        dialog: AlertDialog,
        isLast: Boolean
) {
    // Inflating against the container without attaching gives the button layout params from that
    // container, and the last-button margin change depends on them.
    val button = LayoutInflater.from(container.context).inflate(R.layout.custom_dialog_button, container, false) as Button
    button.text = model.title
    button.setOnClickListener(object : View.OnClickListener {
        override fun onClick(clickedView: View) {
            // The click listener runs first; the dialog stays open unless the model asks to
            // dismiss it.
            model.clickListener?.invoke()

            if (model.dismissDialog) {
                dialog.dismiss()
            }
        }
    })

    // The last button loses its bottom margin so no gap pads the bottom edge.
    if (isLast) {
        (button.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
    }


    container.addView(button)
}
