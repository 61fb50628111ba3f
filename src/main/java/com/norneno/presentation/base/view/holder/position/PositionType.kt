package com.norneno.presentation.base.view.holder.position

/**
 * Where a row stands in its group: first, last, in between, or the only one.
 */
enum class PositionType {
    FIRST,
    LAST,
    INSIDE,
    /**
     * A row that is both the first and the last of its group.
     */
    ALONE
}
