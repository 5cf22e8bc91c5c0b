/*
 * Tests the podcast mode that the page turns on through the bridge's playerPlaylist call. That
 * call takes a JSON list of episodes, each with an id, a title, an artist, a url on the local test
 * server and a duration. The tests then read the media controller's playback state and metadata
 * and count the server's requests for each episode file. Fixed waits of 1.5 s, run through
 * waitUntil so the main looper keeps going, confirm that nothing else happens: the first episode
 * is not loaded again and the player does not move on to the second.
 */
package de.garmemex.hitradioffh.player

import android.media.session.PlaybackState
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.testing.AppStart
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.page
import de.garmemex.hitradioffh.testing.startPlayer
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PodcastModeTest {

    @get:Rule
    val server = StationServerRule()

    @Test
    fun pagesPlaylistPlaysItsEpisodesInPodcastMode() {
        // Starts the app without startPlayer, so this test waits only until a playback state
        // exists, not until stations are shown.
        AppStart.startService()
        val activity = AppStart.startActivity(MainHostActivity::class.java)
        waitUntil { activity.mediaController?.playbackState != null }
        // This is the same object the page's scripts reach, taken from the shadow web view under
        // its registered name.
        val bridge = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("androidJsBridge") as WebViewJavaScriptApi
        // These are lambdas so that each wait reads fresh values rather than values captured once.
        val state = { activity.mediaController.playbackState?.state }
        // the mini player shows an episode's title in its artist line
        val title = { activity.findViewById<TextView>(R.id.miniPlayerArtist).text.toString() }
        // Each fetch of an episode file is a separate request, so the count rises every time the
        // file is loaded again.
        val loads = { episode: String -> server.server().requests.count { it.path == "/podcasts/$episode.mp3" } }

        bridge.playerPlaylist("""[
            {"id":"p1","title":"Episode One","artist":"Podcaster","url":"http://127.0.0.1:18089/podcasts/ep1.mp3","duration":60},
            {"id":"p2","title":"Episode Two","artist":"Podcaster","url":"http://127.0.0.1:18089/podcasts/ep2.mp3","duration":60}]""")
        waitUntil { state() == PlaybackState.STATE_PLAYING && title() == "Episode One" }
        // the playlist's start is handled once: the episode goes on playing
        val episodeLoads = loads("ep1")
        // A wall-clock wait; waitUntil keeps the looper running, so any delayed restart would
        // happen during it.
        val end = System.currentTimeMillis() + 1500
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(PlaybackState.STATE_PLAYING, state())
        assertEquals(episodeLoads, loads("ep1"))

        // Skips to the next queue item; the wait needs the file request, the playing state and the
        // new title all at once.
        activity.findViewById<View>(R.id.playRightButton).performClick()
        waitUntil { loads("ep2") > 0 && state() == PlaybackState.STATE_PLAYING && title() == "Episode Two" }
    }

    @Test
    fun pagesPlaylistAfterCarModeStartsWithItsFirstEpisode() {
        val activity = startPlayer()
        activity.findViewById<View>(R.id.viewPagerOverlay).performClick()
        // Opens car mode, which the app adds as the fragment tagged "autoModeDialogFragment".
        activity.findViewById<View>(R.id.autoModeImageView).performClick()
        waitUntil { activity.isAutoModeFragmentVisible() }
        val carMode = activity.supportFragmentManager.findFragmentByTag("autoModeDialogFragment")!!.requireView()
        // Moves car mode to the second station, so the player is away from the first station when
        // the playlist arrives.
        carMode.findViewById<View>(R.id.autoModeNextButton).performClick()
        waitUntil { carMode.findViewById<TextView>(R.id.autoModeStationName).text == "Station Two" }
        // Back closes car mode and returns to the full player.
        activity.onBackPressed()
        // the full player's pager follows to the second station
        waitUntil { !activity.isAutoModeFragmentVisible() && activity.findViewById<TextView>(R.id.stationNameTextView).text == "Station Two" }

        // the page starts its playlist while the full player is open: podcast mode closes it
        activity.page.playerPlaylist("""[
            {"id":"p1","title":"Episode One","artist":"Podcaster","url":"http://127.0.0.1:18089/podcasts/ep1.mp3","duration":60},
            {"id":"p2","title":"Episode Two","artist":"Podcaster","url":"http://127.0.0.1:18089/podcasts/ep2.mp3","duration":60}]""")
        // Both conditions must hold: playback has started and the podcast fragment has replaced
        // the full player.
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PLAYING && activity.isPodcastFragmentVisible() }
        val end = System.currentTimeMillis() + 1500
        waitUntil { System.currentTimeMillis() > end }
        // The playlist starts at its first entry even though the player was on the second station.
        assertEquals("Episode One", activity.mediaController.metadata.description.title)
        // No request for the second file shows that playback never went past the first episode
        // during the wait.
        assertEquals(0, server.server().requests.count { it.path == "/podcasts/ep2.mp3" })
    }
}
