/*
 * Checks the station player right after start. The server's stations must fill the pager while the
 * session queue holds only the current one, the mini player's play button must start and stop the
 * stream, and the right-hand button must skip to the next station. Every test runs start first: it
 * starts AudioPlayerService, then MainHostActivity, and waits for the controller's first playback
 * state.
 */
package de.garmemex.hitradioffh.main

import android.media.session.PlaybackState
import android.view.View
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.AudioPlayerService
import de.garmemex.hitradioffh.player.StationAdapter
import de.garmemex.hitradioffh.testing.AppStart
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player from the module's start: stations, play/stop and skip through the media session. */
@RunWith(RobolectricTestRunner::class)
class PlayerStartTest {

    @get:Rule
    val server = StationServerRule()

    private lateinit var service: AudioPlayerService
    private lateinit var activity: MainHostActivity

    private fun start() {
        service = AppStart.startService()
        activity = AppStart.startActivity(MainHostActivity::class.java)
        waitUntil { activity.mediaController?.playbackState != null }
    }

    /**
     * This is null until the controller has a playback state.
     */
    private fun state() = activity.mediaController.playbackState?.state

    @Test
    fun startShowsTheServersFirstStation() {
        start()
        // The station name is filled in asynchronously, so the test waits for it before reading
        // the pager.
        waitUntil { activity.findViewById<TextView>(R.id.miniPlayerStationName).text.toString() == "Station One" }
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(listOf("Station One", "Station Two"), (pager.adapter as StationAdapter).stations.map { it.name })
        // The session queue holds only the current station, not the whole list.
        assertEquals("one", activity.mediaController.queue.single().description.mediaId)
        // Nothing plays until play is pressed.
        assertEquals(PlaybackState.STATE_STOPPED, state())
    }

    @Test
    fun playButtonPlaysTheStationsStreamAndStopsIt() {
        start()
        activity.findViewById<View>(R.id.miniPlayerPlayButton).performClick()
        waitUntil { state() == PlaybackState.STATE_PLAYING }
        // The stream request must carry a non-blank listenerid field.
        val stream = server.server().requests.first { it.path == "/streams/one.mp3" }
        assertTrue(stream.fields["listenerid"]!!.isNotBlank())

        activity.findViewById<View>(R.id.miniPlayerPlayButton).performClick()
        // The same button toggles, and stopping leaves the service's player with playWhenReady
        // false.
        waitUntil { state() == PlaybackState.STATE_STOPPED }
        assertEquals(false, service.player!!.playWhenReady)
    }

    @Test
    fun nextButtonPlaysTheNextStation() {
        start()
        activity.findViewById<View>(R.id.miniPlayerPlayButton).performClick()
        waitUntil { state() == PlaybackState.STATE_PLAYING }

        // The queue's single item becomes station two.
        activity.findViewById<View>(R.id.playRightButton).performClick()
        waitUntil { activity.mediaController.queue?.single()?.description?.mediaId == "two" }
        // Station Two starts with its preroll spot (see PrerollTest)
        waitUntil { server.server().requests.any { it.path == "/ads/spot.mp3" } }
        // buffering the spot comes first
        waitUntil { state() == PlaybackState.STATE_PLAYING }
        // The mini player's label follows the new station.
        assertEquals("Station Two", activity.findViewById<TextView>(R.id.miniPlayerStationName).text.toString())
    }
}
