/*
 * Wraps a view in ChildViewSequence or RecursiveChildViewSequence to expose its child views as
 * sequences.
 */
package com.norneno.extensions

import android.view.View

val View.childrenSequence: Sequence<View>
    get() = ChildViewSequence(this)
val View.childrenRecursiveSequence: Sequence<View>
    get() = RecursiveChildViewSequence(this)
