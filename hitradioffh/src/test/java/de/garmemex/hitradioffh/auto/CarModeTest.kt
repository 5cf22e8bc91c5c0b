/*
 * Walks through two dialogs that open over the player, starting from the activity that startPlayer
 * returns: car mode (tag autoModeDialogFragment) and the podcast player (tag
 * podcastDialogFragment). Each test clicks viewPagerOverlay to open the full player, uses buttons
 * inside the dialog's view, and confirms the effect through the media controller's playback state.
 * The back key then closes the dialog. The car mode test runs with native graphics so that the
 * play button's drawn colour can be sampled.
 */
package de.garmemex.hitradioffh.auto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.session.PlaybackState
import android.view.View
import android.widget.TextView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.page
import de.garmemex.hitradioffh.testing.startPlayer
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The screens over the player: car mode and the podcast player, run through the activity's media controller. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class CarModeTest {

    @get:Rule
    val server = StationServerRule()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun carModePlaysSkipsAndStopsTheStationsAndTheBackKeyClosesIt() {
        val activity = startPlayer()
        // Opens the full-screen player, whose car mode icon is clicked next.
        activity.findViewById<View>(R.id.viewPagerOverlay).performClick()

        activity.findViewById<View>(R.id.autoModeImageView).performClick()

        waitUntil { activity.isAutoModeFragmentVisible() }
        // The fragment is found by its tag; the !! and requireView fail the test if the fragment
        // or its view is missing.
        val carMode = activity.supportFragmentManager.findFragmentByTag("autoModeDialogFragment")!!.requireView()
        val station = carMode.findViewById<TextView>(R.id.autoModeStationName)
        waitUntil { station.text == "Station One" }
        // play and stop show white on the black screen, as previous and next do
        val play = carMode.findViewById<View>(R.id.autoModePlayButton)
        assertEquals(Color.WHITE, play.colourInTheMiddle())
        play.performClick()
        // The content description changes to the stop text once play has taken effect, so it marks
        // when the click went through.
        waitUntil { play.contentDescription == activity.getString(R.string.exo_controls_stop_description) }
        assertEquals(Color.WHITE, play.colourInTheMiddle())
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PLAYING }
        carMode.findViewById<View>(R.id.autoModeNextButton).performClick()
        // Next moves to the second station in the server's list.
        waitUntil { station.text == "Station Two" }
        carMode.findViewById<View>(R.id.autoModePlayButton).performClick()
        // The same button now stops playback, and the station stays at Station Two.
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_STOPPED }
        assertEquals("Station Two", station.text)

        // Back closes only the dialog, so the full-screen player is still visible underneath.
        activity.onBackPressed()
        waitUntil { !activity.isAutoModeFragmentVisible() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fullScreenPlayer).visibility)
    }

    @Test
    fun podcastPlayerShowsThePagesEpisodeAndPausesIt() {
        val activity = startPlayer()
        // The episode URL points at the test's station server, so the audio request can be
        // answered.
        val url = server.server().baseUrl + "podcasts/ep1.mp3"
        // Hands the page's player a playlist of one episode, which then starts playing.
        activity.page.playerPlaylist("[{\"id\":\"p1\",\"title\":\"Episode One\",\"artist\":\"The Podcast\",\"url\":\"$url\",\"duration\":3600}]")
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PLAYING }

        // While a podcast is playing, the same overlay click opens the podcast player instead of
        // car mode or the station view.
        activity.findViewById<View>(R.id.viewPagerOverlay).performClick()

        waitUntil { activity.isPodcastFragmentVisible() }
        val player = activity.supportFragmentManager.findFragmentByTag("podcastDialogFragment")!!.requireView()
        assertEquals("Episode One", player.findViewById<TextView>(R.id.podcastTitle).text)
        assertEquals("The Podcast", player.findViewById<TextView>(R.id.podcastArtist).text)
        // In the podcast player this button pauses playback rather than stopping it.
        player.findViewById<View>(R.id.podcastPlayButton).performClick()
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PAUSED }

        activity.onBackPressed()
        waitUntil { !activity.isPodcastFragmentVisible() }
    }

    /**
     * Draws the view into a bitmap of its own size and reads the centre pixel, e.g. pixel (24, 24)
     * of a 48×48 view. The view must already be laid out, because a width or height of zero makes
     * createBitmap throw.
     */
    private fun View.colourInTheMiddle(): Int {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        return bitmap.getPixel(width / 2, height / 2)
    }
}
