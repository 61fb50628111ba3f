package com.norneno.extensions

import android.view.View
import android.view.ViewGroup

/**
 * The direct children of a view, in layout order; a view that is not a [ViewGroup] has none.
 */
class ChildViewSequence(private val view: View) : Sequence<View> {
    override fun iterator(): Iterator<View> {
        val group = view as? ViewGroup ?: return emptyList<View>().iterator()
        // Children are read into a list when iteration starts, so later changes to the group are
        // not seen.
        return (0 until group.childCount).map { group.getChildAt(it) }.iterator()
    }
}

/**
 * Every descendant of a view, depth first: each child is followed by its own descendants.
 */
class RecursiveChildViewSequence(private val view: View) : Sequence<View> {
    /**
     * Nesting goes as deep as the view tree does.
     */
    override fun iterator(): Iterator<View> =
        ChildViewSequence(view).flatMap { sequenceOf(it) + RecursiveChildViewSequence(it) }.iterator()
}
