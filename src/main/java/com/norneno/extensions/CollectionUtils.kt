package com.norneno.extensions

/**
 * Treats null as empty; the inner isEmpty() is the member call on the non-null receiver, not this
 * extension.
 */
fun Collection<*>?.isEmpty() = this == null || isEmpty()

fun Collection<*>?.isNotEmpty() = !isEmpty()

fun <T> MutableCollection<T>.addAllCheck(
    items: List<T>,
    skipDuplicates: Boolean
) {
    when {
        // Adds nothing only when every item is already present; if any one is new, the whole list
        // is added, including the existing ones.
        skipDuplicates ->
            if (!containsAll(items)) {
                addAll(items)
            }
        !skipDuplicates -> addAll(items)
    }
}
