/*
 * Checks how the menu is fetched from the station server. The first start downloads menu.json with
 * the app version as its query, caches the tabs, and stores the response's ETag under
 * etagMenuJson. A later start sends another request, and a cached menu planted in between must
 * survive unchanged, with the ETag kept.
 */
package de.garmemex.hitradioffh.menu

import android.preference.PreferenceManager

import androidx.work.WorkManager

import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.menu.repository.RefreshWorker
import de.garmemex.hitradioffh.testing.AppStart
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class MenuFetchTest {

    @get:Rule
    val server = StationServerRule()

    @Test
    fun startFetchesTheMenuAndAnUnchangedMenuKeepsTheCachedOne() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val menuGets = { server.server().requests.filter { it.method == "GET" && it.path == "/app/config/menu.json" } }
        AppStart.startService()
        AppStart.startActivity(MainHostActivity::class.java)
        waitUntil { RefreshWorker.cachedTabItems(app) != null }
        assertEquals(listOf("action_player", "action_news"), RefreshWorker.cachedTabItems(app)!!.map { it.tabKey })
        // The query carries only the version, here 9.3.2.
        assertEquals("version=9.3.2", menuGets().first().query)
        val etag = prefs.getString("etagMenuJson", null)
        assertTrue(!etag.isNullOrBlank())

        // the resume's refresh (WorkManager) and the next start send the ETag; the server's 304
        // leaves the cached menu as it is
        val refreshes = { WorkManager.getInstance(app).getWorkInfosByTag(RefreshWorker::class.java.name).get() }
        // Waits until every RefreshWorker run has finished, so none is still running when the
        // cached menu is replaced.
        waitUntil { refreshes().isNotEmpty() && refreshes().all { it.state.isFinished } }
        // Plants a menu that only this test writes; if the next fetch rewrote the cache, the tabs
        // would no longer be just "cached".
        prefs.edit().putString("menuJson", """{"tabs":[{"tabKey":"cached","tabTitle":"Cached"}]}""").commit()
        // The number of menu GETs so far, used to detect the next one.
        val fetched = menuGets().size
        AppStart.startActivity(MainHostActivity::class.java)
        waitUntil { menuGets().size > fetched }
        // Gives the second fetch a further second of real time to change the cache before anything
        // is checked.
        val end = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(listOf("cached"), RefreshWorker.cachedTabItems(app)!!.map { it.tabKey })
        assertEquals(etag, prefs.getString("etagMenuJson", null))
    }
}
