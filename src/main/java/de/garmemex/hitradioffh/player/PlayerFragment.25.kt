package de.garmemex.hitradioffh.player

import android.content.Intent
import android.media.session.PlaybackState
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.AudioPlayerService
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.chromecast.isNotConnected
import de.garmemex.hitradioffh.misc.EnergySaverWarningDialogFragment
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackPodcast
import de.garmemex.hitradioffh.tracking.trackWebradioStart
import de.garmemex.hitradioffh.tracking.trackWebradioStop
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {

    /**
     * Listener for button that starts/stops playback.
     */
    private val playButtonClickListener = View.OnClickListener {
        Timber.d("playButton: playbackState.state = ${activity?.mediaController?.playbackState?.state}")
        if (activity?.mediaController != null) {
            // The local controller path runs only while no cast session is connected. A missing
            // controller, a missing playback state or a connected cast skips this block and falls
            // through to the cast check below.
            if (activity?.mediaController?.playbackState != null && isNotConnected(playerFragmentViewModel.chromeCastState.value)) {

                val playingStates = listOf(
                    PlaybackState.STATE_CONNECTING,
                    PlaybackState.STATE_BUFFERING,
                    PlaybackState.STATE_PLAYING
                )
                // Connecting and buffering count as playing, so a tap while a stream is still
                // loading stops it instead of sending play again.
                if (activity?.mediaController?.playbackState?.state !in playingStates) {
                    Timber.d("playButton.setOnClickListener/play")

                    // The energy saver warning is informational only. Playback starts whether or
                    // not the dialog is shown.
                    if (EnergySaverWarningDialogFragment.hasEnergySaverWarning(requireActivity())) {
                        EnergySaverWarningDialogFragment().show(
                            requireFragmentManager(),
                            TAG_ENERGY_SAVER_WARNING_DIALOG_FRAGMENT
                        )
                    }
                    activity?.mediaController?.transportControls?.play()
                    animateStartPlaying()
                    val viewState: PlayerFragmentViewModel.ViewState? =
                        playerFragmentViewModel.viewState.value

                    // refresh original ad album cover
                    if (viewState?.adsWizzAd?.imageAdUrl.isNullOrBlank().not()) {
                        Timber.d("playButton: image ad found, renderAlbumCoverIfRequired call ")
                        // The check above is true only when the view state is non-null, so the
                        // album cover is re-rendered with the current ad image.
                        renderAlbumCoverIfRequired(playerFragmentViewModel.viewState.value!!)
                    }

                    // tracking, and loading the station's launch url
                    if (!isInPodcastMode) {
                        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
                        val adapter = (viewPager?.adapter as? StationAdapter)
                        adapter?.let { it ->
                            val adapterPosition =
                                it.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(
                                    R.id.viewPager
                                ).currentItem)
                            trackWebradioStart(
                                (activity?.application as App).tracker,
                                it.getStations()[adapterPosition].name
                            )
                            it.getStations()[adapterPosition].launch?.let { webViewLaunchUrl ->
                                if (webViewLaunchUrl.isNotBlank() && webViewLaunchUrl != requireView().findViewById<WebView>(
                                        R.id.webView
                                    ).url
                                ) {
                                    Timber.d("playButton: launchUrl $webViewLaunchUrl")
                                    val webViewLayout =
                                        requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)
                                    // Posting defers the progress bar to the layout's message
                                    // queue, after this click has been handled.
                                    webViewLayout?.post {
                                        val webViewProgressBar =
                                            requireView().findViewById<ProgressBar?>(R.id.webViewProgress)
                                        webViewProgressBar?.visibility = View.VISIBLE
                                    }
                                    playerFragmentViewModel.onChangeWebView(webViewLaunchUrl)
                                }
                            }

                        }
                    } else {
                        val tracker = (activity?.application as App).tracker
                        playerFragmentViewModel.getCurrentPodcast()?.let {
                            trackPodcast(
                                tracker,
                                "start", it.artist, it.title
                            )
                        }
                    }
                    playerFragmentViewModel.onPlayerStartEvent()
                    return@OnClickListener
                }

                Timber.d("playButton.setOnClickListener/stop")
                // Live stations stop, while podcasts pause. Podcast playback additionally flags
                // user interaction and sends data before pausing.
                if (!isInPodcastMode) {
                    activity?.mediaController?.transportControls?.stop()
                } else {
                    if (isInPodcastMode) {
                        playerFragmentViewModel.setUserInteractionOccurred(true)
                        playerFragmentViewModel.onSendDataToFfhApi()
                    }
                    activity?.mediaController?.transportControls?.pause()
                }
                animatePause()
                // After stopping or pausing, the service is asked to remove its ongoing
                // notification.
                val serviceIntent =
                    Intent(requireContext(), AudioPlayerService::class.java).apply {
                        putExtra(
                            AudioPlayerService.EXTRAS_KEY_ACTION,
                            AudioPlayerService.ACTION_REMOVE_ONGOING_NOTIFICATION
                        )
                    }
                requireContext().startService(serviceIntent)

                playerFragmentViewModel.onPlayerStopEvent()


                // just for tracking
                if (!isInPodcastMode) {
                    val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
                    val adapter = (viewPager?.adapter as? StationAdapter)
                    adapter?.let { it ->
                        val adapterPosition =
                            it.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(
                                R.id.viewPager
                            ).currentItem)
                        trackWebradioStop(
                            (activity?.application as App).tracker,
                            it.getStations()[adapterPosition].name
                        )
                    }
                } else {
                    val tracker = (activity?.application as App).tracker
                    playerFragmentViewModel.getCurrentPodcast()?.let {
                        trackPodcast(
                            tracker,
                            "stop", it.artist, it.title
                        )
                    }
                }
                return@OnClickListener
            }
        }
        // This is reached only when the local branch above did not return, either because no
        // controller or playback state was available or because a cast session is connected.
        if (isConnected(playerFragmentViewModel.chromeCastState.value)) {
            // cast available
            if (playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING ||
                playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PAUSED
            ) {
                // Podcasts and cast video toggle between pause and resume. Live radio on cast
                // restarts through playFromCast() when paused and is stopped otherwise.
                if (isInPodcastMode || isInChromecastVideoMode) {
                    if (playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PAUSED) {
                        playerFragmentViewModel.resumeChromeCastMedia()
                    } else if (playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING ||
                        playerFragmentViewModel.castPlayerState.value?.state == PlayerState.BUFFERING
                    ) {
                        playerFragmentViewModel.pauseChromeCastMedia()
                    }
                } else
                    if (playerFragmentViewModel.castPlayerState.value?.state == PlayerState.STOPPED ||
                        playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PAUSED
                    ) {
                        playFromCast()
                    } else {
                        playerFragmentViewModel.stopChromeCastMedia()
                    }
            } else {
                // Any cast state other than playing or paused, including a missing state, starts
                // playback on the cast device.
                playFromCast()
            }
        }
    }

    private var isFromSkip = false
    private var isSkipByUser: Boolean = false
    private var isInPodcastMode = false
    private var isInChromecastVideoMode = false

    private val playNextClickListener = View.OnClickListener {
        Timber.d("playRightButton tapped")
        if (activity?.mediaController != null) {
            isSkipByUser = true
            isFromSkip = true
            activity?.mediaController?.transportControls?.skipToNext()

            playerFragmentViewModel.onPlayerSkipForwardEvent()

            if (!isInPodcastMode) {
                val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
                val adapter = (viewPager?.adapter as? StationAdapter)

                adapter?.let { it ->
                    val adapterPosition =

                        it.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(
                            R.id.viewPager
                        ).currentItem + 1)

                    // The same rule as for play applies here: only a non-blank URL that differs
                    // from the current web view page is loaded.
                    it.getStations()[adapterPosition].launch?.let { webViewLaunchUrl ->
                        if (webViewLaunchUrl.isNotBlank() && webViewLaunchUrl != requireView().findViewById<WebView>(
                                R.id.webView
                            ).url
                        ) {
                            Timber.d("playRightButton: launchUrl $webViewLaunchUrl")
                            playerFragmentViewModel.onChangeWebView(webViewLaunchUrl)
                            val webViewLayout =
                                requireView().findViewById<ConstraintLayout?>(R.id.webViewLayout)

                            webViewLayout?.post {
                                val webViewProgressBar =
                                    requireView().findViewById<ProgressBar?>(R.id.webViewProgress)
                                webViewProgressBar?.visibility = View.VISIBLE
                            }

                            val viewState: PlayerFragmentViewModel.ViewState? =
                                playerFragmentViewModel.viewState.value
                            viewState?.currentStation
                        }
                    }
                }
            }
        }

    }
}
