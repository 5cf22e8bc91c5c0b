/*
 * Checks that playing a station that has an ad first fetches and plays the ad spot and calls its
 * impression and start URLs. The station's stream is requested only after the spot has finished.
 * The test selects station two through the stored last_station_key before anything starts, and
 * reads the ad from the MediaQueueRepository that Koin holds.
 */
package de.garmemex.hitradioffh.audio

import android.media.session.PlaybackState
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.MediaQueueRepository
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.testing.AppStart
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class PrerollTest {

    @get:Rule
    val server = StationServerRule()

    @Test
    fun stationWithAnAdPlaysTheFetchedSpotBeforeItsStream() {
        // commit writes the key synchronously, so it is already stored when the service and
        // activity start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("last_station_key", "two").commit()
        AppStart.startService()
        val activity = AppStart.startActivity(MainHostActivity::class.java)
        val repository = GlobalContext.get().get<MediaQueueRepository>()
        waitUntil { activity.mediaController?.playbackState != null }

        activity.findViewById<View>(R.id.miniPlayerPlayButton).performClick()
        val paths = { server.server().requests.map { it.path } }
        waitUntil { "/ads/spot.mp3" in paths() && "/ads/impression" in paths() && "/ads/start" in paths() }
        assertEquals("Test Spot", repository.adsWizzAd?.title)
        // The stream must not be requested while the spot is still pending.
        assertFalse("/streams/two.mp3" in paths())

        // the spot's thirty seconds pass, once it plays
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PLAYING }
        // Moves the main looper's clock past the spot instead of waiting thirty seconds of real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitUntil { "/streams/two.mp3" in paths() }
        // When the spot ends, the repository's ad is cleared.
        assertNull(repository.adsWizzAd)
    }
}
