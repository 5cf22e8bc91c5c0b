package de.garmemex.hitradioffh.player

import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.slider.Slider
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackPlayerIcon
import de.garmemex.hitradioffh.tracking.trackPodcast
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback, VideoCaptureCallback {

    private var isInChromecastVideoMode = false
    internal var isInPodcastMode = false
    private lateinit var playButtonClickListener: View.OnClickListener
    private lateinit var playNextClickListener: View.OnClickListener

    private lateinit var playPrevClickListener: View.OnClickListener
    private lateinit var heartClickListener: View.OnClickListener

    private lateinit var thumbsUpListener: View.OnClickListener

    // In podcast and chromecast video mode this button skips forward instead of voting
    private val thumbsDownListener = View.OnClickListener { onThumbsDownClick(this, it) }

    /**
     * onClickListeners for the view elements.
     */
    private fun registerUIClickListener() {
        // The view must exist and all lateinit listeners must already be assigned. If not, the
        // first access throws.
        view!!.findViewById<View>(R.id.viewPagerOverlay)
            .setOnClickListener {
                Timber.d("viewPagerOverlay tapped")
                val mainMediaController = view!!.findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                // Opens the full-screen player only when it is not already shown. The arrow below
                // closes it only when it is shown.
                if (mainMediaController.visibility != View.VISIBLE) {
                    openFullScreenPlayer()
                }
            }

        view!!.findViewById<ImageView>(R.id.arrowDownImageView)
            .setOnClickListener {
                val mainMediaController = view!!.findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                if (mainMediaController.visibility == View.VISIBLE) {
                    closeFullScreenPlayer()
                }
            }


        // show the station playlist in the web view
        val playlistImageView = view!!.findViewById<ImageView>(R.id.playlistImageView)
        // The web view loads only when the station has a non-blank playlist. The full-screen
        // player still closes and the tap is still tracked even without one.
        playlistImageView?.setOnClickListener {
            val playlist = playerFragmentViewModel.viewState.value?.currentStation?.playlist
            val stationName = playerFragmentViewModel.viewState.value?.currentStation?.name
            if (!playlist.isNullOrBlank()) {
                val webViewLayout = view!!.findViewById<ConstraintLayout>(R.id.webViewLayout)
                webViewLayout?.post {
                    val webViewProgress = view!!.findViewById<ProgressBar>(R.id.webViewProgress)
                    webViewProgress?.visibility = View.VISIBLE
                }
                playerFragmentViewModel.onChangeWebView(playlist)
            }

            val mainMediaController = view!!.findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
            if (mainMediaController.visibility == View.VISIBLE) {
                closeFullScreenPlayer()
            }

            val tracker = (activity?.application as App).tracker
            trackPlayerIcon(tracker, "Playlist", stationName!!)
        }

        view!!.findViewById<ImageView>(R.id.stationChooserImageView)
            .setOnClickListener {
                showStationChooser()
            }

        view!!.findViewById<LottieAnimationView>(R.id.playButton)
            .setOnClickListener(playButtonClickListener)

        // The safe call skips the mini player when its button is not in the layout. The same
        // listener keeps both play buttons in step.
        view!!.findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.setOnClickListener(playButtonClickListener)

        view!!.findViewById<ImageButton>(R.id.playLeftButton)
            .setOnClickListener(playPrevClickListener)

        view!!.findViewById<ImageButton>(R.id.playRightButton)
            .setOnClickListener(playNextClickListener)

        view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
            .setOnClickListener(thumbsDownListener)

        view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)?.setOnClickListener(thumbsDownListener)

        view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
            .setOnClickListener(thumbsUpListener)

        view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)?.setOnClickListener(thumbsUpListener)


        // These three views all open the same overflow popup, anchored on overflowTopView.
        view!!.findViewById<ImageView>(R.id.overflowImageView).setOnClickListener {
            val overlayTopAnchor = view!!.findViewById<View>(R.id.overflowTopView)
            showOverflowPopup(overlayTopAnchor)
        }

        view!!.findViewById<View>(R.id.overflowInvisibleButton).setOnClickListener {
            val overlayTopAnchor = view!!.findViewById<View>(R.id.overflowTopView)
            showOverflowPopup(overlayTopAnchor)
        }

        view!!.findViewById<View>(R.id.overflowTopView).setOnClickListener {
            val overlayTopAnchor = view!!.findViewById<View>(R.id.overflowTopView)
            showOverflowPopup(overlayTopAnchor)
        }
        view!!.findViewById<ImageButton>(R.id.heartButton)
            .setOnClickListener(heartClickListener)
    }

    /**
     * Handles the thumbs-down button, which is shared by the full and mini player. In podcast mode
     * it skips a podcast ahead, in Chromecast video mode it skips the cast video ahead, and
     * otherwise it sends a "dislike" vote. Podcast mode is checked first, so it wins when both
     * flags are set.
     */
    private fun onThumbsDownClick(fragment: PlayerFragment, playView: View) {
        when {
            fragment.isInPodcastMode -> {
                fragment.playerFragmentViewModel.setUserInteractionOccurred(true)
                val podcastEvent = fragment.playerFragmentViewModel.viewState.value?.podcastEvent
                val autoPodcastEvent = fragment.playerFragmentViewModel.viewState.value?.autoPodcastEvent

                // Continue only if the chosen podcast index is inside the list, or an auto podcast
                // with a current episode exists.
                if ((podcastEvent != null && podcastEvent.podcasts.size > podcastEvent.position)
                    || (autoPodcastEvent != null && autoPodcastEvent.isAutoPodcast
                            && autoPodcastEvent.currentPodcast != null)
                ) {

                    // The explicit podcast list is used only when isPodcastMode is true. Otherwise
                    // the auto podcast's current episode is used.
                    val podcast =
                        if (podcastEvent?.isPodcastMode == true) {
                            podcastEvent.podcasts[podcastEvent.position]
                        } else {
                            autoPodcastEvent?.currentPodcast
                        }
                    podcast?.let { podcast ->
                        val checkValuePodcast = fragment.playerFragmentViewModel.podcastPastMilliseconds.value ?: 0
                        Timber.d("checkValuePodcast" + fragment.playerFragmentViewModel.podcastPastMilliseconds.value)
                        // skip 10 seconds forward, capped at the podcast's end
                        var seekPos =
                            ((checkValuePodcast / 1000) + 10).toLong()

                        // Whole seconds are used, so the partial second is dropped. Example:
                        // 65,400 ms gives 65 + 10 = 75 s, stored as 75,000 ms. With a 70 s podcast
                        // the target is capped to 70,000 ms.
                        if (seekPos <= podcast.durationInSeconds) {
                            seekPos *= 1000
                        } else {
                            seekPos = podcast.durationInSeconds * 1000L
                        }

                        val podcastState =
                            fragment.playerFragmentViewModel.viewState.value?.playbackState?.state
                        // The slider and time label are only set here while paused. A missing
                        // playback state counts as paused.
                        if (fragment.isAudioPaused(podcastState ?: PlaybackStateCompat.STATE_PAUSED)) {
                            // The slider runs from 0 to 500. Example: 75 s of a 300 s podcast
                            // gives 125. Values of 500 or more are clamped to 500. A zero duration
                            // makes a NaN, which toInt turns into 0.
                            val podcastSeekBar = (((seekPos / 1000f) / podcast.durationInSeconds) * 500f).toInt()
                            Timber.d("podcastSeekBar.progress $podcastSeekBar")
                            fragment.view!!.findViewById<Slider>(R.id.podcastSeekBar).value =
                                if (podcastSeekBar < 500) {
                                    podcastSeekBar.toFloat()
                                } else {
                                    500f
                                }
                            // Formats the seek target as m:ss, with the seconds padded to two
                            // digits. Example: 75 s gives "1:15" and 65 s gives "1:05".
                            val remainingSeconds = (seekPos / 1000)
                            val remainingMinutesTime = (remainingSeconds / 60)
                            val remainingSeconds2 = (remainingSeconds - remainingMinutesTime * 60)
                            val remainingTimeView =
                                "$remainingMinutesTime:" + (if (remainingSeconds2 < 10) "0" else "") + remainingSeconds2 + ""
                            fragment.view!!.findViewById<TextView>(R.id.remainingTime)?.text = remainingTimeView
                        }
                        // The local media session is always sought. The cast session is sought as
                        // well when it is connected.
                        fragment.activity?.mediaController?.transportControls?.seekTo(seekPos)

                        // The position is reported through onSendDataToFfhApi only when nothing is
                        // playing, and it is sent in milliseconds.
                        if (fragment.isPlaying.not()) {
                            fragment.playerFragmentViewModel.onSendDataToFfhApi(seekPos.toInt())
                        }
                        val tracker = (fragment.activity?.application as App).tracker

                        if (fragment.playerFragmentViewModel.chromeCastState.value.isConnected()) {
                            fragment.playerFragmentViewModel.seekToCast(seekPos)
                            trackPodcast(tracker, "forward", podcast.artist, podcast.title, "chromecast")
                        } else {
                            trackPodcast(tracker, "forward", podcast.artist, podcast.title)
                        }
                    }
                }
            }
            fragment.isInChromecastVideoMode -> {
                val videoEvent = fragment.playerFragmentViewModel.viewState.value?.videoEvent

                if (videoEvent != null) {
                    if (videoEvent.video.isNotEmpty()) {
                        // Only the first entry of the video list is skipped. Unlike podcasts, the
                        // slider and label are updated whatever the playback state is, and only
                        // the cast session is sought.
                        val video = videoEvent.video[0]
                        val checkValueVideo = fragment.playerFragmentViewModel.videoPastMilliseconds.value ?: 0
                        // skip 10 seconds forward, capped at the video's end
                        var seekPos =
                            ((checkValueVideo / 1000) + 10).toLong()

                        if (seekPos <= video.durationInSeconds) {
                            seekPos *= 1000
                        } else {
                            seekPos = video.durationInSeconds * 1000L
                        }

                        // Uses the same 0–500 slider scale as for podcasts. Example: 30 s of a 120
                        // s video gives 125.
                        val videoSeekBar = (((seekPos / 1000f) / video.durationInSeconds) * 500f).toInt()
                        Timber.d("videoSeekbar.progress $videoSeekBar")
                        fragment.view!!.findViewById<Slider>(R.id.podcastSeekBar).value =
                            if (videoSeekBar < 500) {
                                videoSeekBar.toFloat()
                            } else {
                                500f
                            }
                        val remainingSeconds = (seekPos / 1000)
                        val remainingMinutesTime = (remainingSeconds / 60)
                        val remainingSeconds2 = (remainingSeconds - remainingMinutesTime * 60)
                        val remainingTimeView =
                            "$remainingMinutesTime:" + (if (remainingSeconds2 < 10) "0" else "") + remainingSeconds2 + ""
                        fragment.view!!.findViewById<TextView>(R.id.remainingTime)?.text = remainingTimeView

                        fragment.playerFragmentViewModel.seekToCast(seekPos)
                    }
                }
            }
            else -> {
                fragment.handleThumbsClick("dislike")
            }
        }
    }

}
