/*
 * Keeps a local list of favorite ids in step with the server. A full load replaces both the server
 * snapshot and the local working list. Adds and removes change only the working list and arm one
 * delayed send, which diffs the two lists into add and delete arrays and posts them in a single
 * update. The busy flag blocks edits while a request is in flight, syncing marks a full load so a
 * send that fires meanwhile drops out, and scheduled keeps at most one send posted at a time. Both
 * request paths cancel all other work on the async manager before they start.
 */
package com.norneno.domain.favorites

import android.content.Context
import android.os.Handler
import com.norneno.data.location.ChainConfig
import com.norneno.data.ws.response.FavoriteItemsResponse
import com.norneno.data.ws.response.FavoritesUpdateResponse
import com.norneno.domain.async.AsyncManager
import com.norneno.domain.async.callbacks.AsyncCallback
import com.norneno.domain.commands.FavoriteRequest
import com.norneno.domain.commands.FavoritesUpdateRequest
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class FavoritesSyncer(
    private val context: Context,
    private val asyncManager: AsyncManager,
    private val favoriteCommand: FavoriteRequest
) : FavoritesSync {

    /**
     * The last list known to be on the server, set by a full load or a successful update; the diff
     * in buildUpdateBody compares against it.
     */
    private val serverIds = mutableListOf<Int>()
    /**
     * The local working list that isFavorite and the listener's caller read; after a load it holds
     * the same ids as serverIds.
     */
    private val pendingIds = mutableListOf<Int>()
    private var busy = false
    private var syncing = false
    private var scheduled = false

    /**
     * Created on first use, so the no-argument Handler binds to the looper of the thread that
     * first schedules a send or calls reset.
     */
    private val updateHandler by lazy { Handler() }
    private val updateTask by lazy { Runnable { sendPendingChanges() } }

    private var onChanged: (() -> Unit)? = null

    override fun setOnChangedListener(listener: (() -> Unit)?) {
        onChanged = listener
        // A listener set after a load has filled serverIds is called at once, so a late subscriber
        // still sees the current list; after reset it is not called.
        if (serverIds.isNotEmpty()) {
            listener?.invoke()
        }
    }

    override fun requestFavorites() {
        loadServerFavorites()
    }

    override fun isFavorite(id: Int): Boolean {
        return pendingIds.contains(id)
    }

    override fun getPendingIds(): List<Int> {
        return pendingIds
    }

    override fun addFavorite(id: Int): Boolean {
        // While a load or update is in flight nothing changes and false is returned; an id already
        // present returns true without scheduling a send.
        if (busy) return false
        if (!pendingIds.contains(id)) {
            pendingIds.add(id)
            scheduleSend()
        }
        return true
    }

    override fun removeFavorite(id: Int): Boolean {
        // Removing an id that is not present returns true and schedules nothing.
        if (busy) return false
        if (pendingIds.contains(id)) {
            pendingIds.remove(id)
            scheduleSend()
        }
        return true
    }

    override fun reset() {
        // Removing the posted task keeps a send from firing later on the emptied lists.
        updateHandler.removeCallbacks(updateTask)
        scheduled = false
        busy = false
        syncing = false
        serverIds.clear()
        pendingIds.clear()
    }

    private fun loadServerFavorites() {
        busy = true
        syncing = true
        // Any in-flight request on the manager, including a favorites update, is cancelled before
        // the load starts.
        asyncManager.cancelAll()
        val callback = AsyncCallback<FavoriteItemsResponse>().apply {
            showProgress = true
            onError { busy = false; syncing = false }
            onSuccess { response ->
                busy = false
                syncing = false
                // A success with null favoriteIds leaves both lists unchanged and does not call
                // the listener.
                response.favoriteIds?.let { ids ->
                    serverIds.clear()
                    serverIds.addAll(ids)
                    // Local edits that were waiting for a send are overwritten: with pending
                    // [1,2,3] and a load returning [1,2], both lists become [1,2] and the later
                    // send finds no difference.
                    pendingIds.clear()
                    pendingIds.addAll(ids)
                    onChanged?.invoke()
                }
            }
        }
        asyncManager.execute(favoriteCommand, callback)
    }

    // Changes are collected for a while and then sent in one request
    private fun scheduleSend() {
        // With an add at 0 s and a remove at 5 s, only one task is posted and it runs at 15 s,
        // carrying both changes.
        if (scheduled) return
        scheduled = true
        updateHandler.postDelayed(updateTask, 15000L)
    }

    private fun sendPendingChanges() {
        // A send that fires during a full load sends nothing, because the load overwrites
        // pendingIds; the next change schedules a new send.
        if (syncing) {
            scheduled = false
            return
        }

        val json = buildUpdateBody() ?: run {
            scheduled = false
            return
        }

        // busy is set only once the diff has found something to send, so an empty diff never
        // blocks edits.
        busy = true
        asyncManager.cancelAll()
        val callback = AsyncCallback<FavoritesUpdateResponse>().apply {
            // pendingIds can be copied as the new server list because busy blocked edits while the
            // request ran, so it still equals what was sent.
            onSuccess { serverIds.clear(); serverIds.addAll(pendingIds); busy = false; scheduled = false }
            // On error serverIds stays as it was, so the next send retries the same diff together
            // with any newer changes.
            onError { busy = false; scheduled = false }
        }
        val request = FavoritesUpdateRequest(context, json)
        asyncManager.execute(request, callback)
    }

    // Returns null when the local list does not differ from the server one
    private fun buildUpdateBody(): JsonObject? {
        // With pending [1,3] and server [1,2], addList is [3] and deleteList is [2].
        val addList = pendingIds.filter { !serverIds.contains(it) }
        val deleteList = serverIds.filter { !pendingIds.contains(it) }
        if (addList.isEmpty() && deleteList.isEmpty()) {
            return null
        }

        return JsonObject().apply {
            addProperty("action", "update")
            addProperty("chain_id", ChainConfig.getChainId())
            add("items", JsonObject().apply {
                // A side with no ids is left out of items rather than sent as an empty array.
                if (addList.isNotEmpty()) {
                    val array = JsonArray()
                    addList.forEach { array.add(it) }
                    add("add", array)
                }
                if (deleteList.isNotEmpty()) {
                    val array = JsonArray()
                    deleteList.forEach { array.add(it) }
                    add("delete", array)
                }
            })
        }
    }
}
