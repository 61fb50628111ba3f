/*
 * Adds an emptiness check and bulk key deletion to SparseArray.
 */
package com.norneno.extensions

import android.util.SparseArray

val <T> SparseArray<T>.isEmpty: Boolean
    get() = size() == 0


fun <T> SparseArray<T>.deleteAll(ids: List<Int>) {
    for (id in ids) {
        delete(id)
    }
}
