package com.norneno.domain.favorites

/**
 * The user's favourite foods: loaded from the server, changed locally and sent back.
 */
interface FavoritesSync {

    /** [listener] runs whenever the favourites have been loaded. */
    fun setOnChangedListener(listener: (() -> Unit)?)

    /** Loads the favourites of the session from the server. */
    fun requestFavorites()

    /**
     * Ids are food ids, as in getPendingIds.
     */
    fun isFavorite(id: Int): Boolean

    /** The local list, including changes not yet sent. */
    fun getPendingIds(): List<Int>

    /** Returns false when the change is refused because a request is running. */
    fun addFavorite(id: Int): Boolean

    /** Returns false when the change is refused because a request is running. */
    fun removeFavorite(id: Int): Boolean

    /** Forgets everything loaded and every change not yet sent. */
    fun reset()
}
