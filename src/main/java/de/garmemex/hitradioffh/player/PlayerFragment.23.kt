package de.garmemex.hitradioffh.player

import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.ImageButton
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.isNotConnected
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.audio.repository.PodcastItemAction
import android.webkit.WebView

import timber.log.Timber

class PlayerFragment :
    Fragment(),
    OnBackPressed,
    AudioRecordingCallback,
    PictureCaptureCallback,
    VideoCaptureCallback {
    private var isInChromecastVideoMode = false
    internal var isInPodcastMode = false
    private var lastAlbumCoverViewStateAlbumCoverUrl: String? = null
    private var lastAlbumCoverViewStateImageAdUrl: String? = null
    var songId: String? = null
    var songMasterId: String? = null
    var isIgnorePrerollCountdown = false

    companion object {
        /**
         * Applies one ViewState to the fragment. The order matters: podcast and video mode changes
         * come first, so the later checks of isInPodcastMode and isInChromecastVideoMode see the
         * updated mode.
         */
        private fun viewStateObserver(
            fragment: PlayerFragment,
            viewState: PlayerFragmentViewModel.ViewState,
        ) {
            Timber.d("viewState: WebViewURL :: " + viewState.webViewUrl)

            val sharedPref = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())

            if (viewState.adsWizzAd == null) {
                fragment.hideAdsWizzAd()
            }

            // An auto podcast event counts as podcast mode even when podcastEvent is null or says
            // otherwise.
            val autoPodcastModeTrigger = viewState.autoPodcastEvent?.isAutoPodcast() == true

            if ((viewState.podcastEvent?.isPodcastMode() == true || autoPodcastModeTrigger) && !fragment.isInPodcastMode) {
                fragment.doOnStartPodcastMode()
            } else if (viewState.podcastEvent?.isPodcastMode() == true && autoPodcastModeTrigger && fragment.isInPodcastMode) {
                Timber.d("AndroidAuto :: Special case - doOnStartPodcastMode")
                fragment.doOnStartPodcastMode()
            }
            // Podcast mode ends only when podcastEvent is non-null and reports false and there is
            // no auto trigger. A null podcastEvent never ends it.
            if (viewState.podcastEvent?.isPodcastMode() == false && !autoPodcastModeTrigger && fragment.isInPodcastMode) {
                // Playback is stopped before doOnStopPodcastMode, on the device when no cast
                // session is connected, otherwise on the cast receiver.
                if (viewState.podcastEvent?.action == PodcastItemAction.DELETE_ITEM_PLAYER_STOP) {
                    if (isNotConnected(fragment.playerFragmentViewModel.chromeCastState.value)) {
                        fragment.activity?.mediaController?.transportControls?.stop()
                    } else {
                        fragment.playerFragmentViewModel.stopChromeCastMedia()
                    }
                }
                fragment.doOnStopPodcastMode()
            }
            if (viewState.videoEvent?.isVideoMode() == true && !fragment.isInChromecastVideoMode) {
                Timber.d("viewState:doOnStartVideoMode")
                fragment.doOnStartVideoMode()
            }
            if (viewState.videoEvent?.isVideoMode() == false && fragment.isInChromecastVideoMode) {
                fragment.playerFragmentViewModel.stopChromeCastMedia()
                fragment.doOnStopVideoMode()
            }

            // While video mode stays on, new video data goes into the existing pager adapter. If
            // that adapter is not a VideoAdapter, nothing is updated.
            if (viewState.videoEvent?.isVideoMode() == true && fragment.isInChromecastVideoMode) {
                Timber.d("Fragment isInVideoMode :: ${fragment.isInChromecastVideoMode} <=> ViewState videoEvent isInVideoMode ${viewState.videoEvent.isVideoMode()}")
                val viewPager = fragment.requireView().findViewById<ViewPager2>(R.id.viewPager)
                val adapter: VideoAdapter? = viewPager?.adapter as? VideoAdapter
                adapter?.setData(viewState.videoEvent.video)
            }

            if ((viewState.podcastEvent?.isPodcastMode() == true || autoPodcastModeTrigger) && fragment.isInPodcastMode) {
                Timber.d("Fragment isInPodcastMode :: ${fragment.isInPodcastMode} <=> ViewState PodcastEvent isInPodcastMode ${viewState.podcastEvent?.isPodcastMode()}")
                Timber.d("Fragment isInPodcastMode :: ${fragment.isInPodcastMode} <=> ViewState AutoPodcastEvent isInPodcastMode ${autoPodcastModeTrigger}")

                // podcastStartPlaying is a one-shot flag. It is cleared with commit(), which
                // writes synchronously, so a following emission no longer sees it set.
                if (viewState.podcastEvent?.isPodcastMode() == true && sharedPref.getBoolean("podcastStartPlaying", false) && viewState.podcastEvent.podcasts.isNotEmpty()) {
                    if (isNotConnected(fragment.playerFragmentViewModel.chromeCastState.value)) {
                        fragment.activity?.mediaController?.transportControls?.play()
                        viewState.podcastEvent.podcasts[viewState.podcastEvent.position].playbackPosition
                    } else {
                        fragment.playFromCast()
                    }
                    sharedPref.edit().putBoolean("podcastStartPlaying", false).commit()
                }

                if (viewState.podcastEvent?.isPodcastMode() == true) {
                    when (viewState.podcastEvent.action) {
                        PodcastItemAction.DELETE_ITEM_PLAYER_STOP -> {
                            if (isNotConnected(fragment.playerFragmentViewModel.chromeCastState.value)) {
                                fragment.activity?.mediaController?.transportControls?.stop()
                            } else {
                                fragment.playerFragmentViewModel.stopChromeCastMedia()
                            }
                        }

                        PodcastItemAction.INSERT_ITEM_INDEX_PLAY_CURR_ITEM,
                        PodcastItemAction.UPDATE_CURR_REPLACE -> {
                            if (isNotConnected(fragment.playerFragmentViewModel.chromeCastState.value)) {
                                fragment.activity?.mediaController?.transportControls?.stop()
                                // Local playback restarts only when the host is a MainHostActivity
                                // whose auto mode fragment is not visible. Any other host leaves
                                // playback stopped.
                                if ((fragment.activity as? MainHostActivity)?.isAutoModeFragmentVisible() == false) {
                                    fragment.activity?.mediaController?.transportControls?.play()
                                }
                            } else {
                                fragment.playFromCast()
                            }

                            // The playback position is multiplied by 1000 and truncated, so 12.5
                            // becomes 12500.
                            val seekPosition =
                                (viewState.podcastEvent.podcasts[viewState.podcastEvent.position].playbackPosition * 1000).toLong()
                            // Seeking is done only on a connected cast session, and a position of
                            // 0 is never sent.
                            if (seekPosition > 0 && isNotConnected(fragment.playerFragmentViewModel.chromeCastState.value).not()) {
                                fragment.playerFragmentViewModel.seekToCast(seekPosition)
                            }
                        }

                        PodcastItemAction.UPDATE_CURR_META -> {
                            // If the current item is no longer playing, local transport is stopped
                            // and the view model is told about the stop.
                            if (!viewState.podcastEvent.podcasts[viewState.podcastEvent.position].isPlaying()) {
                                fragment.activity?.mediaController?.transportControls?.stop()
                                fragment.playerFragmentViewModel.onPlayerStopEvent()
                            }
                        }

                        else -> {}
                    }
                    // The action is reset so the same action is not handled again on the next
                    // emission. The session is then sent the custom command "publishQueue".
                    if (viewState.podcastEvent.action != PodcastItemAction.NONE) {
                        fragment.playerFragmentViewModel.resetViewStatePodcastEventAction()
                        val mediaController = MediaControllerCompat.getMediaController(fragment.requireActivity())
                        mediaController?.sendCommand("publishQueue", Bundle.EMPTY, null)
                    }
                }
            }
            if (viewState.podcastEvent?.isPodcastMode() == true) {
                fragment.requireView().findViewById<ImageButton>(R.id.playLeftButton).isEnabled = true
                // The right button stays enabled only if there is a next item. With position 2 and
                // size 3, 3 < 3 is false, so it is disabled.
                fragment.requireView().findViewById<ImageButton>(R.id.playRightButton).isEnabled =
                    viewState.podcastEvent.position + 1 < viewState.podcastEvent.podcasts.size
            } else if (autoPodcastModeTrigger) {
                fragment.requireView().findViewById<ImageButton>(R.id.playLeftButton).isEnabled = false
                fragment.requireView().findViewById<ImageButton>(R.id.playRightButton).isEnabled = false
            }
            // This runs after the podcast branch, so video mode settings win when both modes
            // report true.
            if (viewState.videoEvent?.isVideoMode() == true) {
                fragment.requireView().findViewById<ImageButton>(R.id.playLeftButton).isEnabled = true
                fragment.requireView().findViewById<ImageButton>(R.id.playRightButton).isEnabled = false
            }
            // Both events must be non-null and false. When either is null, the buttons keep their
            // previous state.
            if (viewState.videoEvent?.isVideoMode() == false && viewState.podcastEvent?.isPodcastMode() == false) {
                fragment.requireView().findViewById<ImageButton>(R.id.playLeftButton).isEnabled = true
                fragment.requireView().findViewById<ImageButton>(R.id.playRightButton).isEnabled = true
            }

            // check if currentSong changed
            val newId = viewState.currentEventMetadata?.playlistEventId
            // Without a playlist event id, both ids are cleared, and the bookmark check below is
            // then skipped.
            if (newId == null) {
                fragment.songMasterId = null
                fragment.songId = null
            } else {
                val newResponse = viewState.currentEventMetadata?.playlistEventResponse
                val currentSongId = newResponse?.current?.dminfos?.id
                // current song changed
                if (fragment.songId != currentSongId) {
                    fragment.playerFragmentViewModel.onNewSongPlayed(currentSongId)
                }
                val currentMasterId = newResponse?.current?.dminfos?.masterid
                fragment.songMasterId = currentMasterId
                fragment.songId = currentSongId
            }
            // This runs after songId and songMasterId are updated, so it works on the current
            // song.
            fragment.greyOutVoteAndBookmarkIfNecessary()

            // The heart icon is set only when both ids are non-blank. Otherwise it keeps whatever
            // it showed before.
            if (!fragment.songMasterId.isNullOrBlank()) {
                if (!fragment.songId.isNullOrBlank()) {
                    // check if current song is bookmarked
                    val wasBookmarked = fragment.playerFragmentViewModel.isBookmarked(fragment.songId ?: "", fragment.songMasterId ?: "")

                    Timber.d("viewState: wasBookmarked $wasBookmarked ")
                    if (wasBookmarked) {
                        fragment.requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_filled)
                    } else {
                        fragment.requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_outline)
                    }
                }
            }

            // Landscape uses the 16:9 images. Every other orientation uses the 9:16 images.
            val artistImageUrls = if (fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                viewState.currentEventMetadata?.images?.sixteenToNine
            } else {
                viewState.currentEventMetadata?.images?.nineToSixteen
            }
            Timber.d("viewState: ${viewState.currentStation?.name} ad ${viewState.adsWizzAd?.soundUrl != null }")

            // The preroll countdown is honoured only while the ad has a sound URL.
            if (viewState.adsWizzAd?.soundUrl != null) {
                fragment.isIgnorePrerollCountdown = false
            } else {
                fragment.isIgnorePrerollCountdown = true
            }

            val mediaController = MediaControllerCompat.getMediaController(fragment.requireActivity())
            mediaController?.playbackState?.let { fragment.renderPlayButtonState(it) }

            // The station is re-rendered only when its name differs from the text on screen. The
            // remembered cover and ad URLs are cleared so they do not carry over from the previous
            // station.
            if (!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && viewState.currentStation != null && viewState.currentStation.name != fragment.requireView().findViewById<TextView>(R.id.stationNameTextView).text) {
                Timber.d("viewState: renderCurrentStation from viewState due to new channel ${viewState.currentStation.name}")

                fragment.renderCurrentStation(viewState.currentStation, viewState)

                fragment.lastAlbumCoverViewStateAlbumCoverUrl = null
                fragment.lastAlbumCoverViewStateImageAdUrl = null
            }

            if (fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible) {
                if (viewState.currentEventMetadata?.playlistEventId == null) {
                    Timber.d("viewState render event id empty calls stopShowingArtistImages")
                    fragment.stopShowingArtistImages()
                }
            }

            if (fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible) {
                if (artistImageUrls.isNullOrEmpty()) {
                    Timber.d("viewState: No current artistImages calls renderAlbumCoverIfRequired")
                    fragment.renderAlbumCoverIfRequired(viewState)
                    if (viewState.currentEventMetadata?.images?.coverUrl.isNullOrBlank()) {
                        Timber.d("viewState: no artist images and no cover, stopShowingArtistImages call")
                        fragment.stopShowingArtistImages()
                    }
                }
            }

            // When Audio is paused, show album cover instead of artist images
            if (fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible) {
                // A missing playback state is treated as paused.
                if (fragment.isAudioPaused(viewState.playbackState?.state ?: PlaybackStateCompat.STATE_PAUSED)) {
                    Timber.d("viewState: artistImages visible and audio is paused, so stopShowingArtistImages")
                    fragment.stopShowingArtistImages()
                }
            }

            val slideShowOnlyInWLANEnabled = sharedPref.getBoolean("slideShowOnlyInWLANEnabled", false)

            // if slide show only in WLAN is enabled and device is not on WIFI
            if (fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible &&
                slideShowOnlyInWLANEnabled &&
                fragment.isDeviceOnWifi().not()
            ) {
                Timber.d("viewState: slideShowOnlyInWLANEnabled and device is not on wifi, stopShowingArtistImages")
                fragment.stopShowingArtistImages()
            }

            // The mini player ad is rendered only once, while its image is hidden. After that,
            // later emissions do not re-render it.
            if (!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && !fragment.requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage).isVisible && viewState.adsWizzAd?.imageAdUrl != null) {
                Timber.d("viewState: renderAdsWizzAdInMiniPlayer")
                fragment.renderAdsWizzAdInMiniPlayer(viewState.adsWizzAd)
            }

            if (fragment.requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage).isVisible && viewState.adsWizzAd == null) {
                Timber.d("viewState: hideAdsWizzAd because adsWizzAdd == null")
                fragment.hideAdsWizzAd()
            }

            // if audio is paused or there is no playlist event and no adsWizzAd, reset viewPager adapter
            if (!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && fragment.requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter != null && (fragment.isAudioPaused(viewState.playbackState?.state ?: PlaybackStateCompat.STATE_PAUSED) || viewState.currentEventMetadata != null && viewState.currentEventMetadata.playlistEventId == null && viewState.adsWizzAd == null)) {
                fragment.lastAlbumCoverViewStateAlbumCoverUrl = null
                fragment.lastAlbumCoverViewStateImageAdUrl = null
                val viewPager = fragment.requireView().findViewById<ViewPager2>(R.id.viewPager)
                if (viewPager != null) {
                    // Reassigning the same adapter makes ViewPager2 rebuild its pages. The 200 ms
                    // delay leaves the current pass to finish first.
                    viewPager.postDelayed(ViewPagerRefresh(fragment), 200)
                }
            }

            if (!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && !fragment.isAudioPaused(viewState.playbackState?.state ?: PlaybackStateCompat.STATE_PAUSED) && !viewState.adsWizzAd?.imageAdUrl.isNullOrBlank()) {
                Timber.d("viewState: no pause and ad, call renderAlbumCoverIfRequired")

                fragment.renderAlbumCoverIfRequired(viewState)
            }

            if (!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && !fragment.isAudioPaused(viewState.playbackState?.state ?: PlaybackStateCompat.STATE_PAUSED) && viewState.currentEventMetadata?.playlistEventId != null && viewState.adsWizzAd == null) {
                // This reduces to: slide show not limited to WLAN, or the device is on Wi-Fi.
                if (!artistImageUrls.isNullOrEmpty() && (slideShowOnlyInWLANEnabled.not() || (slideShowOnlyInWLANEnabled && fragment.isDeviceOnWifi()))) {
                    Timber.d("viewState: viewState.currentArtistImageUrls ${viewState.currentArtistImages}")
                    Timber.d("viewState: images: $artistImageUrls")

                    // For a new image list, the position goes back to 0 before the list is
                    // replaced. This happens only while the pager has an adapter.
                    if (viewState.currentArtistImages != artistImageUrls) {
                        Timber.d("New artist images")
                        if (fragment.requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter != null) {
                            fragment.playerFragmentViewModel.onChangeCurrentArtistImagePosition(0)
                            fragment.playerFragmentViewModel.onChangeCurrentArtistImages(artistImageUrls)
                        }
                    }

                    Timber.d("viewState: artistImageView.isVisible: ${fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible }")
                    Timber.d("viewState: webViewLayout.isVisible: ${fragment.requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).isVisible}")
                    // The timer is started only while artist images are still hidden and the
                    // full-screen player is visible.
                    if ((!fragment.isInChromecastVideoMode && !fragment.isInPodcastMode && (!fragment.requireView().findViewById<ImageSwitcher>(R.id.artistImageView).isVisible) && fragment.requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).isVisible)) {
                        Timber.d("viewState observer launches startTimerForArtistImages")
                        fragment.startTimerForArtistImages()
                    }
                } else {
                    Timber.d("viewState: no artist images or slide show only in wlan, renderAlbumCoverIfRequired")
                    fragment.renderAlbumCoverIfRequired(viewState)
                }
            }

            Timber.i("WebViewURL - viewStateObserver: webViewUrl.isNotBlank? = ${!viewState.webViewUrl.isBlank()}")
            // The WebView loads only when the URL is non-blank and differs from the one shown. The
            // reset is posted, so it runs after this pass and after layout, once sizes are
            // measured, even though loadUrl is called below it.
            if (fragment.requireView().findViewById<WebView>(R.id.webView).url != viewState.webViewUrl && !viewState.webViewUrl.isBlank()) {
                fragment.requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)?.post {
                    reloadWebViewAfterLayout(fragment)
                }

                Timber.d("viewState: WebViewURL changed! Load WebView!!")
                Timber.d("WebViewURL - (viewStateObserver):: ${viewState.webViewUrl}")
                val webView = fragment.requireView().findViewById<WebView>(R.id.webView)
                webView.loadUrl(viewState.webViewUrl)
            }

            if ((viewState.podcastEvent?.podcasts?.isNotEmpty() == true || autoPodcastModeTrigger) && fragment.isInPodcastMode) {
                Timber.d("viewState.observe: renderCurrentPodcast position ${viewState.podcastEvent?.position}")
                // This guards the index: position must be below the list size.
                if (viewState.podcastEvent != null && viewState.podcastEvent.isPodcastMode() && viewState.podcastEvent.podcasts.size > viewState.podcastEvent.position) {
                    fragment.renderCurrentPodcast(viewState.podcastEvent.podcasts[viewState.podcastEvent.position])
                } else if (autoPodcastModeTrigger && viewState.autoPodcastEvent != null && viewState.autoPodcastEvent.currentPodcast != null) {
                    fragment.renderCurrentPodcast(viewState.autoPodcastEvent.currentPodcast)
                }
            }

            // Only the first video in the list is rendered.
            if (fragment.isInChromecastVideoMode && viewState.videoEvent != null && viewState.videoEvent.video.isNotEmpty()) {
                val videoEvent = viewState.videoEvent
                Timber.d("viewState.observe: renderCurrentVideo position $videoEvent")
                if (videoEvent.video.isNotEmpty()) {
                    fragment.renderCurrentVideo(videoEvent.video[0])
                }
            }
        }

        private class ViewPagerRefresh(fragment : PlayerFragment):Runnable{
            /**
             * The pager is looked up once, when the runnable is created, and that instance is
             * reused when it runs.
             */
            private var viewPager = fragment.requireView().findViewById<ViewPager2>(R.id.viewPager)
            override fun run() {
                viewPager.adapter = viewPager.adapter
            }

        }

        /**
         * Restores a WebView left scaled or moved. It is reset when either scale lies outside 0.9
         * to 1.1, or when x, y, width or height exceeds 1.1. For example, a scale of 0.95 passes,
         * while 0.5 or an x of 2 triggers a reset.
         */
        private fun reloadWebViewAfterLayout(fragment: PlayerFragment) {
            val webView =
                fragment.requireView().findViewById<WebView>(R.id.webView)
            val view =
                fragment.requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)
            // reset a WebView that was left scaled or moved by a transition
            if (smallFloat(webView.scaleX) ||
                smallFloat(webView.scaleY) ||
                largeFloat(webView.x) ||
                largeFloat(webView.y) ||
                largeFloat(webView.width.toFloat()) ||
                largeFloat(webView.height.toFloat())
            ) {
                Timber.i(
                    "WebView: reset after transition webViewLayout.left:${view.left}," +
                        " webViewLayout.right:${view.right}, webViewLayout.bottom:${
                            view
                                .bottom
                        },"
                )
                webView.scaleX = 1f
                webView.scaleY = 1f
                webView.x = 0f
                webView.y = 0f
                // The WebView is made at least as tall as the bottom edge of its layout.
                webView.minimumHeight = view.bottom
                val params: ConstraintLayout.LayoutParams =
                    webView.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                // Width 0 in a ConstraintLayout means the width follows the constraints.
                params.width = 0
                webView.layoutParams = params
                Timber.i(
                    "WebView: reset after transition webView.left:${webView.left},webView.right:${
                        webView
                            .right
                    },webView.bottom:${webView.bottom}"
                )
                // Going back happens only when there is history and the current URL is non-blank.
                if (webView.canGoBack() && !webView.url.isNullOrBlank()) {
                    webView.goBack()
                }
            }
        }

        /**
         * True outside the band 0.9 to 1.1. The bounds themselves count as normal.
         */
        private fun smallFloat(variable: Float): Boolean {
            return variable < 0.9f || variable > 1.1f
        }

        private fun largeFloat(variable: Float): Boolean {
            // Only values above 1.1 count, so negative offsets never trigger a reset.
            return variable > 1.1f
        }
    }
}
