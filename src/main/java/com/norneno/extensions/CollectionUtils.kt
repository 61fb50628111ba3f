/*
 * Null-tolerant emptiness checks and a bulk add that can skip existing items.
 */
package com.norneno.extensions

/**
 * After the null check the receiver is smart-cast, so `isEmpty()` calls the member rather than
 * this extension.
 */
fun Collection<*>?.isEmpty() = this == null || isEmpty()

fun Collection<*>?.isNotEmpty() = !isEmpty()

fun <T> MutableCollection<T>.addAllCheck(
    items: List<T>,
    skipDuplicates: Boolean
) {
    when {
        // Adds only the items not yet present.
        skipDuplicates -> addAll(items.filterNot { it in this })
        !skipDuplicates -> addAll(items)
    }
}
