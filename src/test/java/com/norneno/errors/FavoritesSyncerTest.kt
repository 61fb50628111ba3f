/*
 * Tests FavoritesSyncer against the stub server: loading the list, holding local changes, and
 * sending one add and delete difference 15 s after the first change. It refuses changes while a
 * load or a send is running, and reset drops anything pending. Timers run on the paused main
 * looper and are moved forward with advance. Network answers come back on other threads, hence
 * waitFor and the short sleeps before each check that nothing was sent.
 */
package com.norneno.errors

import com.google.gson.JsonParser
import com.norneno.data.prefs.SessionPrefs
import com.norneno.domain.Globals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Favourites: FavoritesSyncer from AppComponent against the stub server, on the looper clock. */
@RunWith(RobolectricTestRunner::class)
class FavoritesSyncerTest : ErrTestBase() {

    private val sync get() = Globals.app.appComponent.favoritesSync

    @Test
    fun loadsSendsTheDifferenceOnce15sAfterTheFirstChangeAndResets() {
        // Sets up the server-side list for session s1 before any load.
        server.seedFavorites("s1", listOf(1, 2))
        SessionPrefs.setSession("s1")
        var changes = 0
        sync.setOnChangedListener { changes++ }
        sync.requestFavorites()
        // A change made while the load is in flight is refused and not kept.
        assertFalse("refused while loading", sync.addFavorite(9))
        waitFor { changes == 1 }
        assertTrue(sync.isFavorite(1) && sync.isFavorite(2) && !sync.isFavorite(9))
        assertTrue(sync.addFavorite(3))
        // The timer starts with the first change; the removal at 10 s does not restart it.
        advance(10_000)
        assertTrue(sync.removeFavorite(1))
        assertTrue(sync.isFavorite(3) && !sync.isFavorite(1))
        advance(4_900)
        // Gives any request that was wrongly started time to reach the stub before the count is
        // checked.
        Thread.sleep(100)
        assertEquals(0, server.favoriteUpdates("s1"))

        // Moves to 15 s after the first change, when the send falls due.
        advance(100)
        assertFalse("refused while sending", sync.addFavorite(4))
        waitFor { server.favoriteUpdates("s1") == 1 }
        val body = JsonParser().parse(server.requests("client/favorite_items").last { it.method == "POST" }.body).asJsonObject
        assertEquals(1, body["chain_id"].asInt)
        // Only the difference is sent: 3 was added and 1 deleted, under chain_id 1.
        assertEquals("[3]", body["items"].asJsonObject["add"].toString())
        assertEquals("[1]", body["items"].asJsonObject["delete"].toString())
        assertEquals(listOf(2, 3), server.favorites("s1"))

        // Retries until the send has finished and changes are accepted again.
        waitFor { sync.addFavorite(5) }
        sync.removeFavorite(5)
        advance(30_000)
        Thread.sleep(100)
        idle()
        // Adding and then removing 5 leaves no difference, so nothing is sent even after 30 s.
        assertEquals("equal lists send nothing", 1, server.favoriteUpdates("s1"))

        var late = 0
        sync.setOnChangedListener { late++ }
        // A listener set after the data has loaded is called at once.
        assertEquals("called at once with data", 1, late)

        sync.addFavorite(7)
        sync.reset()
        // reset clears both the pending changes and the loaded favourites.
        assertTrue(sync.getPendingIds().isEmpty() && !sync.isFavorite(2))
        advance(20_000)
        Thread.sleep(100)
        idle()
        assertEquals("the reset dropped the pending send", 1, server.favoriteUpdates("s1"))
    }

    @Test
    fun aSendDueDuringAReloadLetsLaterChangesBeSent() {
        server.seedFavorites("s1", listOf(1))
        SessionPrefs.setSession("s1")
        var changes = 0
        sync.setOnChangedListener { changes++ }
        sync.requestFavorites()
        waitFor { changes == 1 }
        sync.addFavorite(3)
        sync.requestFavorites()
        advance(15_000)
        waitFor { changes == 2 }
        // The reload has finished, so new changes are accepted.
        assertTrue(sync.addFavorite(4))
        advance(15_000)
        waitFor { server.favoriteUpdates("s1") == 1 }
        // One update only, and the server ends with 1 and 4.
        assertEquals(listOf(1, 4), server.favorites("s1"))
    }

    @Test
    fun anAnswerWithNoListEndsTheLoad() {
        // A new session with no seeded favourites, so the stub's answer holds no list.
        val session = server.newSession("+79990000001")
        SessionPrefs.setSession(session)
        sync.requestFavorites()
        // The load still ends, and addFavorite is accepted once it does.
        waitFor { sync.addFavorite(3) }
        advance(15_000)
        waitFor { server.favoriteUpdates(session) == 1 }
        assertEquals(listOf(3), server.favorites(session))
    }
}
