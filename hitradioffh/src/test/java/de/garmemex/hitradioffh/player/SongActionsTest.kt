/*
 * Checks the thumbs and heart buttons against the song the playing station reports. Each test
 * looks at the test server's recorded POST requests, filtered by path, and reads their form
 * fields. startPlaying has to run first in every test: it sets the lateinit activity and waits
 * until the session's metadata carries the song, because the buttons act on that song. A vote is
 * also kept on the device through VotingApi, keyed by the song's master id.
 */
package de.garmemex.hitradioffh.player

import android.content.DialogInterface
import android.media.session.PlaybackState
import android.preference.PreferenceManager
import android.view.View
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.testing.AppStart
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.waitUntil
import de.garmemex.hitradioffh.voting.VotingApi

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Votes and bookmarks for the song the playing station reports, from the module's start. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class SongActionsTest {

    @get:Rule
    val server = StationServerRule()

    /**
     * Set only by startPlaying; reading it before that call throws.
     */
    private lateinit var activity: MainHostActivity

    /**
     * Filters on both method and path, so GET requests to the same path are not counted.
     */
    private fun posts(path: String) = server.server().requests.filter { it.method == "POST" && it.path == path }

    /** Starts the app and plays Station One, whose song (m1/s1) the playlist reports. */
    private fun startPlaying() {
        AppStart.startService()
        activity = AppStart.startActivity(MainHostActivity::class.java)
        waitUntil { activity.mediaController?.playbackState != null }
        activity.findViewById<View>(R.id.miniPlayerPlayButton).performClick()
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PLAYING }
        // The title in the metadata shows that the song's ids have arrived, and the buttons need
        // those ids.
        waitUntil { activity.mediaController.metadata?.description?.title == "Some Song" }
    }

    @Test
    fun thumbsUpLikesTheSongAndASecondVoteIsRefused() {
        startPlaying()

        activity.findViewById<View>(R.id.thumbsUpButton).performClick()
        waitUntil { posts("/app/voting/vote").isNotEmpty() }
        // single() fails on zero or on several requests, so it also rules out a duplicate post.
        val vote = posts("/app/voting/vote").single()
        assertEquals("like", vote.fields["action"])
        assertEquals("m1", vote.fields["masterid"])
        assertEquals("s1", vote.fields["songid"])
        assertEquals("one", vote.fields["station"])
        // The local record is written asynchronously, so it is awaited rather than asserted at
        // once.
        waitUntil { VotingApi.getSavedVotingActionForSongMasterId("m1") == "like" }

        // Voting thumbs down on a song that is already liked must send nothing.
        activity.findViewById<View>(R.id.thumbsDownButton).performClick()
        // Gives a late POST a second to arrive before the count is checked.
        val end = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(1, posts("/app/voting/vote").size)
        assertEquals("like", VotingApi.getSavedVotingActionForSongMasterId("m1"))
    }

    @Test
    fun heartAsksForTheLoginThenBookmarksTheSongWithTheToken() {
        startPlaying()

        activity.findViewById<View>(R.id.heartButton).performClick()
        // With no access token stored, the heart shows this dialog instead of posting.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val webView = activity.findViewById<WebView>(R.id.webView)
        waitUntil { shadowOf(webView).lastLoadedUrl == activity.getString(R.string.URL_LOGIN_PAGE) }
        // Nothing is bookmarked while the listener is not signed in.
        assertEquals(0, posts("/app/bookmarks/bookmark").size)

        // the login page leaves the listener's token (sign-in is not rebuilt here)
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("access_token", "token-1").commit()
        // With a token now in the preferences, the same button posts the bookmark without a
        // dialog.
        activity.findViewById<View>(R.id.heartButton).performClick()
        waitUntil { posts("/app/bookmarks/bookmark").isNotEmpty() }
        val bookmark = posts("/app/bookmarks/bookmark").single()
        assertEquals("add", bookmark.fields["action"])
        assertEquals("m1", bookmark.fields["masterid"])
        assertEquals("s1", bookmark.fields["songid"])
        assertEquals("token-1", bookmark.fields["access_token"])
    }
}
