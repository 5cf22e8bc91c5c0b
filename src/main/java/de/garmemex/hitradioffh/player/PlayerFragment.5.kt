package de.garmemex.hitradioffh.player

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.preference.PreferenceManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.GestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.glide.loadUrl
import de.garmemex.hitradioffh.misc.AdsWizzAd
import de.garmemex.hitradioffh.misc.OnBackPressed
import timber.log.Timber

class PlayerFragment :
    Fragment(),
    OnBackPressed,
    AudioRecordingCallback,
    PictureCaptureCallback,
    VideoCaptureCallback {

    private var isInChromecastVideoMode: Boolean = false
    internal var isInPodcastMode: Boolean = false
    private var isSkipByUser: Boolean = false
    private var previousPlaybackState: PlaybackStateCompat? = null
    internal var isIgnorePrerollCountdown: Boolean = false

    private fun renderCurrentStation(
        station: PlayerFragmentViewModel.Station,
        viewState: PlayerFragmentViewModel.ViewState?,
        forceUpdate: Boolean
    ) {
        Timber.d("renderCurrentStation: $station forceUpdate $forceUpdate")
        Timber.d("renderCurrentStation: isSkipByUser $isSkipByUser")
        // After a user skip, updates still showing the same station name return early and keep the
        // flag set. The first update with a different name clears it and renders.
        if (isSkipByUser) {
            if (requireView().findViewById<TextView>(R.id.stationNameTextView).text == station.name) {
                return
            }

            isSkipByUser = false
        }

        // Podcast and Chromecast video own the screen, and a pager without an adapter has no
        // stations to match against.
        if (isInChromecastVideoMode || isInPodcastMode || activity == null ||
            requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter == null
        ) {
            Timber.d("renderCurrentStrenderCurrentStationation: isInPodcastMode or videoMode...")
            return
        }

        val mediaController = MediaControllerCompat.getMediaController(requireActivity())
        if (mediaController == null) {
            Timber.d("renderCurrentStation: mediaController null")
            return
        }
        // The id of the first queue item is the position of the current station in the adapter
        val itemCount = mediaController.queue?.get(0)?.queueId?.toInt() ?: 0
        // getOrNull gives a null key when the queue id is outside the adapter's station list. That
        // key then differs from station.key, so rendering needs wasStopped or forceUpdate.
        val currentKey = requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter?.let {
            (it as? StationAdapter)?.stations?.getOrNull(itemCount)?.key
        }

        // wasStopped is true only when playback is paused now and its state differs from
        // previousPlaybackState. A missing state is read as 0.
        val wasStopped = if (isAudioPaused(activity?.mediaController?.playbackState?.state ?: 0)) {
            previousPlaybackState?.state != activity?.mediaController?.playbackState?.state
        } else {
            false
        }

        Timber.d("renderCurrentStation: wasStopped $wasStopped")
        // Rendering goes ahead only for a paused transition, a station that matches the queue
        // position, or a forced update.
        if (!wasStopped && currentKey != station.key && !forceUpdate) {
            Timber.d("renderCurrentStation: currentKey $currentKey")
            Timber.d("renderCurrentStation: station.key ${station.key}")
            Timber.d("renderCurrentStation: return because no forceUpdate")
            return
        }

        // Only use the event metadata if nothing is paused
        val playbackState = mediaController.playbackState
        // && binds tighter than ||, so metadata is dropped when the state is paused, or whenever
        // viewState is null.
        val currentEventMetadata = if (playbackState != null &&
            isAudioPaused(playbackState.state) ||
            viewState == null
        ) {
            null
        } else {
            viewState.currentEventMetadata
        }

        Timber.d("renderCurrentStation: currentEventMetadata ${viewState?.currentEventMetadata}")

        renderCurrentGradient(viewState, station)

        requireView().findViewById<TextView>(R.id.stationNameTextView).text = station.name
        requireView().findViewById<TextView>(R.id.miniPlayerStationName)?.let {
            it.text = station.name
        }
        requireView().findViewById<ImageView>(R.id.playlistImageView)?.let {
            it.visibility =
                if (station.playlist.isNotBlank()) View.VISIBLE else View.GONE
        }

        requireView().findViewById<TextView>(R.id.artistTextView).text =
            currentEventMetadata?.artist ?: station.name
        requireView().findViewById<TextView>(R.id.miniPlayerArtist)?.let {
            it.text = currentEventMetadata?.artist ?: station.name
        }
        Timber.d(
            "renderCurrentStation: artistTextView = ${
                requireView().findViewById<TextView>(
                    R.id.artistTextView
                ).text
            }"
        )

        // Song titles stay untouched until the preroll countdown is ignored. hideAdsWizzAd sets
        // that flag.
        if (isIgnorePrerollCountdown) {
            Timber.d("renderCurrentStation: updating song title")
            requireView().findViewById<TextView>(R.id.songTitleTextView).text =
                currentEventMetadata?.songTitle ?: ""
            requireView().findViewById<TextView>(R.id.miniPlayerTitle)?.let {
                it.text = currentEventMetadata?.songTitle ?: ""
            }
        }

        requireView().findViewById<ImageView>(R.id.miniPlayerCover)?.let {
            it.loadUrl(station.logo)
        }
    }

    private fun renderCurrentGradient(
        viewState: PlayerFragmentViewModel.ViewState?,
        station: PlayerFragmentViewModel.Station,
        shouldRenderCover: Boolean = false
    ) {
        // From renderCurrentStation this is called without shouldRenderCover, so the cover stays
        // null and both colors fall back to the station's own colors.
        val cover = if (shouldRenderCover) {
            if (!isAudioPaused(activity?.mediaController?.playbackState?.state ?: 0)) {
                viewState?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.cover
            } else {
                null
            }
        } else {
            null
        }

        Timber.d("renderCurrentGradient: cover $cover")
        Timber.d("renderCurrentGradient: isAudioPause: ${isAudioPaused(activity?.mediaController?.playbackState?.state ?: 0)}")

        // Landscape uses the 16:9 slideshow images and portrait the 9:16 ones. Missing lists
        // become empty.
        val images = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewState?.currentEventMetadata?.images?.sixteenToNine.orEmpty()
        } else {
            viewState?.currentEventMetadata?.images?.nineToSixteen.orEmpty()
        }
        val slideShowOnlyInWLANEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getBoolean("slideShowOnlyInWLANEnabled", false)

        // Cover colors are used only when a cover exists, no image ad is shown, and no slideshow
        // will run: either there are no images, or slides are WLAN-only and the device is off
        // wifi. A null or blank cover color also falls back to the station color.
        val startColor = viewState?.currentEventMetadata?.images?.coverStartColor.takeIf { !it.isNullOrBlank() }
            ?.let {
                if (!cover.isNullOrBlank() && viewState?.adsWizzAd?.imageAdUrl.isNullOrBlank()) {
                    if (images.isNotEmpty() &&
                        (!slideShowOnlyInWLANEnabled || isDeviceOnWifi())
                    ) {
                        station.startColor
                    } else {
                        it
                    }
                } else {
                    station.startColor
                }
            } ?: station.startColor

        val endColor = viewState?.currentEventMetadata?.images?.coverEndColor.takeIf { !it.isNullOrBlank() }
            ?.let {
                if (!cover.isNullOrBlank() && viewState?.adsWizzAd?.imageAdUrl.isNullOrBlank()) {
                    if (images.isNotEmpty() &&
                        (!slideShowOnlyInWLANEnabled || isDeviceOnWifi())
                    ) {
                        station.endColor
                    } else {
                        it
                    }
                } else {
                    station.endColor
                }
            } ?: station.endColor

        Timber.d("renderCurrentStation:  renderCurrentBackgroundGradient")
        renderCurrentBackgroundGradient(
            startColor,
            endColor
        )
    }

    private fun renderAdsWizzAdInMiniPlayer(adsWizzAd: AdsWizzAd) {
        Timber.d("renderAdsWizzAdInMiniPlayer: imageAdUrl ${adsWizzAd.imageAdUrl}")
        if (adsWizzAd.imageAdUrl == null) {
            return
        }

        val gestureDetector = GestureDetector(
            requireActivity(), AdsWizzGestureListener(adsWizzAd, this)
        )

        // The detector's result is returned, so only touches it handles are consumed.
        val listener = View.OnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage)?.let {
            // The ad view becomes visible only after its image has loaded. The click handling is
            // attached only while an activity exists and a click URL is present.
            it.loadUrl(adsWizzAd.imageAdUrl, onSuccess = {
                requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage)?.visibility = View.VISIBLE

                if (activity == null) return@loadUrl

                if (adsWizzAd.imageClickUrl != null) {
                    requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage)
                        ?.setOnTouchListener(listener)
                }
            }, onError = AdsWizzLoadErrorHandler)
        }
    }

    private fun hideAdsWizzAd() {
        Timber.d("hideAdsWizzAd")
        isIgnorePrerollCountdown = true
        requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage)?.setImageDrawable(null)
        // INVISIBLE rather than GONE keeps the ad's layout space reserved.
        requireView().findViewById<ImageView>(R.id.miniPlayerAdswizzImage)?.visibility = View.INVISIBLE
    }

    private fun renderCurrentBackgroundGradient(startColorString: String?, endColorString: String?) {
        Timber.d("renderCurrentBackgroundGradient: $startColorString - $endColorString")
        // The background must already be a GradientDrawable, because this cast happens before the
        // try.
        val drawable = requireView().findViewById<View>(R.id.background).background as GradientDrawable
        Timber.d("renderCurrentBackgroundGradient startColor: $startColorString")
        Timber.d("renderCurrentBackgroundGradient endColor: $endColorString")
        // A null or unparsable color string throws here. The drawable then keeps its previous
        // colors.
        try {
            val startColor = Color.parseColor(startColorString)
            val endColor = Color.parseColor(endColorString)
            // Darken both colors by 20 percent
            drawable.colors = intArrayOf(
                ColorUtils.blendARGB(startColor, Color.BLACK, 0.2f),
                ColorUtils.blendARGB(endColor, Color.BLACK, 0.2f)
            )
        } catch (e: Throwable) {
            Timber.e(e)
        }
        requireView().findViewById<View>(R.id.background).background = drawable
    }
}
