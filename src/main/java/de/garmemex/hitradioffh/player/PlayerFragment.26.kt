package de.garmemex.hitradioffh.player

import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.beust.klaxon.json
import com.google.android.material.slider.Slider
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackPodcast
import java.net.URLEncoder
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {

    private var isSkipByUser: Boolean = false
    private var isFromSkip: Boolean = false
    private var isInChromecastVideoMode: Boolean = false
    internal var isInPodcastMode: Boolean = false

    internal var songId: String? = null
    internal var songMasterId: String? = null

    enum class VotingNotificationKind {
        LIKE, DISLIKE, INFO, BOOKMARK_ADD, BOOKMARK_REMOVE
    }

    private val playPrevClickListener = View.OnClickListener {
        Timber.d("playLeftButton tapped")
        // Every branch needs the media controller; without it the tap does nothing.
        if (activity?.mediaController != null) {
            isSkipByUser = true
            isFromSkip = true

            if (isInPodcastMode) {
                // Within the first 3 seconds go to the previous episode, otherwise restart the current one
                if (playerFragmentViewModel.podcastPastMilliseconds.value!! < 3000) {
                    // With no podcast event the position counts as 0, so the episode restarts
                    // instead of skipping.
                    val pos = playerFragmentViewModel.viewState.value?.podcastEvent?.position ?: 0
                    Timber.d("podcast position $pos")
                    if (pos != 0) {
                        activity?.mediaController?.transportControls?.skipToPrevious()
                        playerFragmentViewModel.onPlayerSkipBackwardEvent()
                    } else {
                        activity?.mediaController?.transportControls?.seekTo(0)
                    }
                } else {
                    activity?.mediaController?.transportControls?.seekTo(0)
                }
            } else if (!isInPodcastMode && !isInChromecastVideoMode) {
                activity?.mediaController?.transportControls?.skipToPrevious()
                playerFragmentViewModel.onPlayerSkipBackwardEvent()
                val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
                val stationAdapter = viewPager?.adapter as? StationAdapter
                if (stationAdapter != null) {
                    // The pager index is converted to a station-list index; minus one targets the
                    // station before the one shown.
                    val convertedPosition = stationAdapter.convertCurrentItemToStationListPosition(
                        requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem - 1
                    )
                    val launchUrl = stationAdapter.stations[convertedPosition].launch
                    // The web view reloads only when the station has a launch URL that differs
                    // from the page already loaded.
                    if (launchUrl.isNotBlank() && launchUrl != requireView().findViewById<WebView>(R.id.webView).url) {
                        Timber.d("playLeftButton: launchUrl $launchUrl")
                        // The progress bar is shown through post on the layout, so it runs on that
                        // view's message queue.
                        requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                            requireView().findViewById<ProgressBar>(R.id.webViewProgress)?.visibility =
                                View.VISIBLE
                        }
                        playerFragmentViewModel.onChangeWebView(launchUrl)
                    }
                }
            } else if (isInChromecastVideoMode) {
                playerFragmentViewModel.seekToCast(0L)
            }
        }
    }

    private val heartClickListener = View.OnClickListener {
        // Bookmarking needs a login; the dialog offers it and closes the full-screen player first
        // if it is visible.
        if (playerFragmentViewModel.loginResponse == null) {
            val dialog = AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.DialogTheme))
                .setTitle(getString(R.string.bookmark_not_logged_in_title))
                .setMessage(getString(R.string.bookmark_not_logged_in_message))
                .setPositiveButton(getString(R.string.bookmark_not_logged_in_login)) { _, _ ->
                    if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).visibility == View.VISIBLE) {
                        closeFullScreenPlayer()
                    }
                    (requireActivity() as MainHostActivity).viewModel.onLoginTapped()
                }
                .setNegativeButton(getString(R.string.bookmark_not_logged_in_cancel), null)
            dialog.show()
        } else {
            // A cast bookmark needs a connected device, a playing state and both song ids, and it
            // is sent to the device as a message.
            if (playerFragmentViewModel.chromeCastState.value.isConnected()
                && playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING
                && !songMasterId.isNullOrBlank()
                && !songId.isNullOrBlank()
            ) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val rtffhCookie = preferences.getString("rtffh_cookie", "")
                // The access token is URL-encoded and stays null when absent; the cookie defaults
                // to an empty string.
                val accessToken = preferences.getString("access_token", null)?.let { URLEncoder.encode(it, "UTF-8") }
                val jsonObject = json { heartClickJsonObject(rtffhCookie, accessToken, this@PlayerFragment) }
                playerFragmentViewModel.messageToCastDevice(jsonObject.toJsonString())
            } else if (playerFragmentViewModel.chromeCastState.value.isConnected()) {
                showVotingNotification(VotingNotificationKind.INFO,
                    getString(R.string.voting_notification_no_song_running)
                )
            } else {
                // Locally, nothing happens until event metadata exists.
                if (playerFragmentViewModel.viewState.value?.currentEventMetadata != null) {
                    if (songMasterId.isNullOrBlank()) {
                        showVotingNotification(VotingNotificationKind.INFO,
                            getString(R.string.voting_notification_no_song_running)
                        )
                    }

                    if (!songMasterId.isNullOrBlank() && !songId.isNullOrBlank()) {
                        // The icon shows the state after the toggle: a bookmarked song gets the
                        // outline icon, then onBookmark is called.
                        if (playerFragmentViewModel.isBookmarked(songId ?: "",
                                songMasterId ?: ""
                            )
                        ) {
                            showVotingNotification(VotingNotificationKind.BOOKMARK_REMOVE)
                            requireView().findViewById<ImageButton>(R.id.heartButton)
                                .setImageResource(R.drawable.ic_heart_outline)
                        } else {
                            showVotingNotification(VotingNotificationKind.BOOKMARK_ADD)
                            requireView().findViewById<ImageButton>(R.id.heartButton)
                                .setImageResource(R.drawable.ic_heart_filled)
                        }
                        playerFragmentViewModel.onBookmark(songId ?: "",
                            songMasterId ?: ""
                        )
                    }
                }
            }
        }
    }

    // In podcast and cast video mode this button rewinds by ten seconds, otherwise it votes "like"
    private val thumbsUpListener = View.OnClickListener {
        if (isInPodcastMode) {
            playerFragmentViewModel.setUserInteractionOccurred(true)
            val podcastEvent = playerFragmentViewModel.viewState.value?.podcastEvent
            val autoPodcastEvent = playerFragmentViewModel.viewState.value?.autoPodcastEvent
            // Proceeds with an explicit episode list whose position is in range, or with an auto
            // podcast that has a current episode.
            if (podcastEvent != null && podcastEvent.podcasts.size > podcastEvent.position
                && podcastEvent.podcasts.isNotEmpty()
                || autoPodcastEvent != null && autoPodcastEvent.isAutoPodcast && autoPodcastEvent.currentPodcast != null
            ) {
                // The explicit episode list is used only in podcast mode; otherwise the auto
                // podcast's current episode is used, and a null episode ends the tap.
                val podcastEpisode = (if (podcastEvent != null && podcastEvent.isPodcastMode) {
                    podcastEvent.podcasts[podcastEvent.position]
                } else {
                    autoPodcastEvent?.currentPodcast
                }) ?: return@OnClickListener
                val mediaPosition = playerFragmentViewModel.podcastPastMilliseconds.value ?: 0
                // Integer division truncates to whole seconds before subtracting ten, so 25,700 ms
                // gives 15 and a seek to 15,000 ms; anything under ten seconds seeks to 0.
                val mediaPositionDiff = mediaPosition / 1000 - 10
                val forward = (if (mediaPositionDiff >= 0) { mediaPositionDiff.toLong() * 1000.toLong() } else { 0L })
                // A missing playback state counts as paused, so the slider and time label are
                // updated here directly.
                val isAudioPaused = isAudioPaused(playerFragmentViewModel.viewState.value?.playbackState?.state ?: PlaybackStateCompat.STATE_PAUSED)
                if (isAudioPaused) {
                    // Maps the target onto the slider's 0..500 scale, capped at 500: 15 s into a
                    // 300 s episode gives 500 * 15 / 300 = 25.
                    val progress = (500f * (forward / 1000f / podcastEpisode.durationInSeconds)).toInt()
                    Timber.d("podcastSeekBar.progress $progress")
                    requireView().findViewById<Slider>(R.id.podcastSeekBar).value = if (progress <= 500) progress.toFloat() else 500f
                    val secs = forward / 1000
                    val remainingSecs = secs % 60
                    // Formats m:ss with a zero-padded seconds part, so 65 s becomes "1:05" and 75
                    // s becomes "1:15".
                    val remainingTimeString = "${(secs / 60)}:${if (remainingSecs >= 10) "" else "0"}$remainingSecs"
                    requireView().findViewById<TextView>(R.id.remainingTime)?.text = remainingTimeString
                }
                activity?.mediaController?.transportControls?.seekTo(forward)
                if (!isPlaying) {
                    playerFragmentViewModel.onSendDataToFfhApi(forward.toInt())
                }
                val tracker = (activity?.application as App).tracker
                // While casting, the seek is also sent to the cast device and the tracking call
                // carries the chromecast label.
                if (playerFragmentViewModel.chromeCastState.value.isConnected()) {
                    playerFragmentViewModel.seekToCast(forward)
                    tracker.trackPodcast("back", podcastEpisode.artist, podcastEpisode.title, "chromecast")
                } else {
                    tracker.trackPodcast("back", podcastEpisode.artist, podcastEpisode.title)
                }
            }
        } else if (isInChromecastVideoMode) {
            val videoEvent = playerFragmentViewModel.viewState.value?.videoEvent
            // Without a video there is no duration to seek within, so the tap is ignored.
            if (videoEvent == null || videoEvent.video.isEmpty()) {
                return@OnClickListener
            }
            val maxDuration = videoEvent.video[0].durationInSeconds
            val mediaPosition = playerFragmentViewModel.videoPastMilliseconds.value ?: 0
            val mediaPositionDiff = mediaPosition / 1000 - 10
            // The target is clamped to 0..maxDuration seconds: 25,700 ms gives 15,000 ms, and a
            // target past the end becomes the full duration.
            val forward: Long = if (mediaPositionDiff <= maxDuration) mediaPositionDiff.coerceAtLeast(0) * 1000L else (maxDuration * 1000L).toLong()
            val progress = (500f * (forward / 1000f / maxDuration)).toInt()
            Timber.d("videoSeekbar.progress $progress")
            requireView().findViewById<Slider>(R.id.podcastSeekBar).value = if (progress < 500) progress.toFloat() else 500f
            val secs = forward / 1000
            val remainingSecs = secs % 60
            val remainingTimeString = "${(secs / 60)}:${if (remainingSecs >= 10) "" else "0"}$remainingSecs"
            requireView().findViewById<TextView>(R.id.remainingTime)?.text = remainingTimeString
            playerFragmentViewModel.seekToCast(forward)
        } else {
            handleThumbsClick("like")
        }
    }
}
