/*
 * Runs AudioPlayerService and MainHostActivity under Robolectric against the station server rule,
 * and checks the media notification. The checks cover its text and foreground state, its vote and
 * transport buttons, and what firing their pending intents does. Most tests go through
 * startPlaying, which starts the service and then the activity and waits for playback and the song
 * title. Buttons are found by the intent that Robolectric's shadow recorded inside each action's
 * PendingIntent. The last test starts only the service, and checks that stopping it removes its
 * observer from the cast state.
 */
package de.garmemex.hitradioffh.audio

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.session.PlaybackState
import android.view.KeyEvent
import android.view.View

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.testing.AppStart
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The media notification of AudioPlayerService and its buttons, from the module's start. */
@RunWith(RobolectricTestRunner::class)
class MediaNotificationTest {

    /**
     * A fresh server for each test; the vote test reads its list of received requests.
     */
    @get:Rule
    val server = StationServerRule()

    private lateinit var service: AudioPlayerService
    private lateinit var activity: MainHostActivity

    /** Starts the app and plays Station One until its song (m1) is known. */
    private fun startPlaying() {
        service = AppStart.startService()
        activity = AppStart.startActivity(MainHostActivity::class.java)
        // The safe call waits for both the controller and its first playback state, since either
        // can still be null right after start.
        waitUntil { activity.mediaController?.playbackState != null }
        activity.findViewById<View>(R.id.miniPlayerPlayButton).performClick()
        // Play passes through other states before PLAYING, so each stage is waited for rather than
        // asserted at once.
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PLAYING }
        waitUntil { activity.mediaController.metadata?.description?.title == "Some Song" }
    }

    /**
     * The most recent notification the shadow NotificationManager recorded, or null if none has
     * been posted yet.
     */
    private fun notification(): Notification? =
        shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.lastOrNull()

    /** The notification's button whose broadcast matches. */
    private fun button(matches: (Intent) -> Boolean): Notification.Action? =
        notification()?.actions?.firstOrNull { matches(shadowOf(it.actionIntent).savedIntent) }

    /**
     * All transport buttons share ACTION_MEDIA_BUTTON, so they are told apart by the key code of
     * their KeyEvent extra, e.g. KEYCODE_MEDIA_PAUSE.
     */
    private fun mediaButton(keyCode: Int): Notification.Action? = button {
        it.action == Intent.ACTION_MEDIA_BUTTON && it.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)?.keyCode == keyCode
    }

    /**
     * Vote buttons are told apart by their intent action alone.
     */
    private fun voteButton(action: String): Notification.Action? = button { it.action == action }

    @Test
    fun playingStationShowsItsSongAndControlsInTheForegroundNotification() {
        startPlaying()
        // Waits until a posted notification carries a vote button, then reads that notification.
        waitUntil { voteButton(CustomPlayerNotificationManager.ACTION_VOTE_UP_OUTLINE) != null }

        val shown = notification()!!
        assertEquals("Station One", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Some Artist - Some Song", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // FLAG_ONGOING_EVENT is one bit of flags, so it is masked and compared with zero.
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertTrue(voteButton(CustomPlayerNotificationManager.ACTION_VOTE_DOWN_OUTLINE) != null)
        assertTrue(mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE) != null)
        assertTrue(mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT) != null)
        assertTrue(mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS) != null)
        // The posted notification must be the same one the service last passed to startForeground.
        assertEquals(shown, shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun notificationsThumbsUpLikesTheSong() {
        startPlaying()
        waitUntil { voteButton(CustomPlayerNotificationManager.ACTION_VOTE_UP_OUTLINE) != null }

        // Sending the PendingIntent delivers the broadcast the way a tap on the button does.
        voteButton(CustomPlayerNotificationManager.ACTION_VOTE_UP_OUTLINE)!!.actionIntent.send()
        waitUntil { server.server().requests.any { it.method == "POST" && it.path == "/app/voting/vote" } }
        // single also fails the test if the tap led to more than one vote request.
        val vote = server.server().requests.single { it.method == "POST" && it.path == "/app/voting/vote" }
        assertEquals("like", vote.fields["action"])
        assertEquals("m1", vote.fields["masterid"])
        assertEquals("s1", vote.fields["songid"])
        assertEquals("one", vote.fields["station"])
    }

    @Test
    fun notificationsButtonsReachThePlayerThroughTheSession() {
        startPlaying()
        waitUntil { mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE) != null }

        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE)!!.actionIntent.send()
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PAUSED }
        // Pausing keeps the player but clears playWhenReady.
        assertEquals(false, service.player!!.playWhenReady)

        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT)!!.actionIntent.send()
        // Next swaps the one-item queue over to station two.
        waitUntil { activity.mediaController.queue?.single()?.description?.mediaId == "two" }
    }

    @Test
    fun endedServiceNoLongerFollowsTheCastState() {
        // No activity is started here; the service alone observes the cast state.
        val castState = AppStart.startService().chromeCastManager.chromeCastState
        assertTrue(castState.hasObservers())

        AppStart.stopService()
        // After the service stops, nothing observes the cast state any more.
        assertFalse(castState.hasObservers())
    }
}
