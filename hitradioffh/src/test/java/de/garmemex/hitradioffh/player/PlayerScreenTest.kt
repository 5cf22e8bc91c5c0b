package de.garmemex.hitradioffh.player

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.deliverServiceStarts
import de.garmemex.hitradioffh.testing.startPlayer
import de.garmemex.hitradioffh.testing.waitUntil
import de.garmemex.hitradioffh.testing.webView

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

import java.time.Duration

/** The full player and its overflow menu. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {

    @get:Rule
    val server = StationServerRule()

    @Test
    fun overflowMenuOffersTheStationsEntriesAndOpensItsPlaylist() {
        val activity = startPlayer()
        val fullPlayer = activity.findViewById<View>(R.id.fullScreenPlayer)
        activity.findViewById<View>(R.id.viewPagerOverlay).performClick()
        waitUntil { fullPlayer.visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.overflowImageView).performClick()

        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val shown = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        // nothing to buy without the song's shop link, no messenger installed
        assertEquals(listOf("Wecker", "Sleep-Timer", "Region wählen", "Kanal wählen", "Playlist", "Merkliste", "Einstellungen", "Song teilen"), shown)

        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.findItem(R.id.menu_item_playlist))
        waitUntil { shadowOf(activity.webView).lastLoadedUrl == server.server().baseUrl + "webapp/playlist/one/" }
        waitUntil { fullPlayer.visibility != View.VISIBLE }
    }

    @Test
    fun sleepTimerCountsDownAndEnds() {
        val activity = startPlayer()
        activity.findViewById<View>(R.id.viewPagerOverlay).performClick()
        activity.findViewById<View>(R.id.overflowImageView).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.findItem(R.id.menu_item_sleeptimer))

        // "5 Minuten"
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        shadowOf(Looper.getMainLooper()).idle()
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        assertEquals(5, prefs.getInt("sleeptimer_minutes", 0))
        deliverServiceStarts()

        val countdown = activity.findViewById<TextView>(R.id.sleepTimerView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitUntil { countdown.visibility == View.VISIBLE && countdown.text == "03:59" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        waitUntil { countdown.visibility == View.GONE }
        assertEquals(0, prefs.getInt("sleeptimer_minutes", -1))
    }
}
