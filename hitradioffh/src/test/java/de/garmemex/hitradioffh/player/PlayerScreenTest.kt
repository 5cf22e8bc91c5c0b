/*
 * Drives the player screen under Robolectric against the StationServerRule test server, with each
 * test reaching the app's views by id. Most tests begin with startPlayer and open the full player
 * by clicking the overlay on the station pager. They open the overflow menu by clicking its icon,
 * then use ShadowPopupMenu's latest popup to call the menu's click listener directly, as tapping
 * an item would. waitUntil and waitForPageCall keep the main looper running, so the asserts run
 * only after the app's asynchronous work has landed. The sleep timer test reads the default shared
 * preferences, where the chosen minutes are stored.
 */
package de.garmemex.hitradioffh.player

import android.content.Intent
import android.media.session.PlaybackState
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView

import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.app.MediaRouteChooserDialogFragment

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.testing.AppStart
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.startPlayer
import de.garmemex.hitradioffh.testing.waitForPageCall
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

import java.time.Duration

/** The full player, its overflow menu and the sleep timer. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {

    /**
     * JUnit builds a new rule for each test, so baseUrl and the recorded requests belong to that
     * test alone.
     */
    @get:Rule
    val server = StationServerRule()

    @Test
    fun overflowMenuOffersTheStationsEntriesAndOpensItsPlaylist() {
        val activity = startPlayer()
        val fullPlayer = activity.findViewById<View>(R.id.fullScreenPlayer)
        // Clicking the overlay on the station pager is what opens the full player; the wait holds
        // until it is visible.
        activity.findViewById<View>(R.id.viewPagerOverlay).performClick()
        waitUntil { fullPlayer.visibility == View.VISIBLE }

        // The popup this opens is the one ShadowPopupMenu reports as its latest.
        activity.findViewById<View>(R.id.overflowImageView).performClick()

        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Only visible items are kept, in menu order, so the list below also checks which entries
        // the app hides.
        val shown = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        // nothing to buy without the song's shop link, no messenger installed
        assertEquals(listOf("Wecker", "Sleep-Timer", "Region wählen", "Kanal wählen", "Playlist", "Merkliste", "Einstellungen", "Song teilen"), shown)

        // Calls the popup's listener as a tap on Playlist would; the app then loads station one's
        // playlist page and closes the full player.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.findItem(R.id.menu_item_playlist))
        // The path ends in the station id "one", so this also checks that the playing station's id
        // was used.
        activity.waitForPageCall { it == server.server().baseUrl + "webapp/playlist/one/" }
        waitUntil { fullPlayer.visibility != View.VISIBLE }
    }

    @Test
    fun fullPlayerShowsThePlayingSong() {
        val activity = startPlayer()
        activity.findViewById<View>(R.id.miniPlayerPlayButton).performClick()
        // Waits until the stream's song has reached the mini player, so the full player's fields
        // are already filled when it opens.
        waitUntil { activity.findViewById<TextView>(R.id.miniPlayerArtist).text == "Some Artist" }

        activity.findViewById<View>(R.id.viewPagerOverlay).performClick()

        waitUntil { activity.findViewById<View>(R.id.fullScreenPlayer).visibility == View.VISIBLE }
        assertEquals("Station One", activity.findViewById<TextView>(R.id.stationNameTextView).text)
        assertEquals("Some Artist", activity.findViewById<TextView>(R.id.artistTextView).text)
        assertEquals("Some Song", activity.findViewById<TextView>(R.id.songTitleTextView).text)
    }

    @Test
    fun sleepTimerCountsDownAndStopsThePlayer() {
        val activity = startPlayer()
        activity.findViewById<View>(R.id.miniPlayerPlayButton).performClick()
        // The timer is started only after playback has begun, so the pause checked at the end is a
        // real change of state.
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PLAYING }
        activity.findViewById<View>(R.id.viewPagerOverlay).performClick()
        activity.findViewById<View>(R.id.overflowImageView).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.findItem(R.id.menu_item_sleeptimer))

        // "5 Minuten"
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Lets the dialog's list lay out; until it does, findViewHolderForAdapterPosition finds no
        // row and the !! throws.
        shadowOf(Looper.getMainLooper()).idle()
        // Row index 1 is the second entry, and the preference assert confirms it stores 5.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        assertEquals(5, prefs.getInt("sleeptimer_minutes", 0))

        val countdown = activity.findViewById<TextView>(R.id.sleepTimerView)
        // 5 minutes is 300 s; after one tick 299 s are left, shown as 04:59, so this proves the
        // countdown started and is ticking.
        waitUntil { countdown.visibility == View.VISIBLE && countdown.text == "04:59" }
        // Moves the main looper's clock ahead five minutes at once, running every scheduled tick
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PAUSED }
        waitUntil { countdown.visibility == View.GONE }
        // The default of -1 tells a key that was removed apart from one stored as 0; the timer
        // must leave 0 behind.
        assertEquals(0, prefs.getInt("sleeptimer_minutes", -1))
    }

    @Test
    fun castDeviceChooserOutlivesARotation() {
        // This test builds the activity itself rather than using startPlayer, because it needs the
        // controller to call recreate.
        AppStart.startService()
        val controller = Robolectric.buildActivity(MainHostActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().visible()
        val button = controller.get().findViewById<MediaRouteButton>(de.ellefen.app.android.radio.hitradioffh.R.id.media_route_button)
        // The chooser is shown as a dialog fragment tagged "chooser", and that tag is used to find
        // it after the rotation.
        button.dialogFactory.onCreateChooserDialogFragment().show(controller.get().supportFragmentManager, "chooser")
        shadowOf(Looper.getMainLooper()).idle()

        // recreate goes through the same teardown and restore as a rotation, so the fragment must
        // come back from saved state.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("chooser") is MediaRouteChooserDialogFragment)
    }
}
