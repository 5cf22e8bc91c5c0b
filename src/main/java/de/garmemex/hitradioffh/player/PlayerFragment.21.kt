package de.garmemex.hitradioffh.player

import android.content.res.Configuration
import android.media.session.PlaybackState
import android.preference.PreferenceManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.postDelayed
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.api.playlistEvent.Image
import de.garmemex.hitradioffh.misc.OnBackPressed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

// Holds the sleep timer display, the album cover rendering and the cover image display
// in the view pager.
// Members used here that are declared elsewhere in the class:
//   val playerFragmentViewModel: PlayerFragmentViewModel
//   val viewState: PlayerFragmentViewModel.ViewState
//   fun setChannelStarted(isChannelStarted: Boolean)
//   fun isAudioPaused(state: Int): Boolean
//   fun renderCurrentGradient(viewState: PlayerFragmentViewModel.ViewState, station: PlayerFragmentViewModel.Station, shouldRenderCover: Boolean)
//   fun isDeviceOnWifi(): Boolean
//   fun stopShowingArtistImages(force: Boolean), with a default argument
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {
    /**
     * URLs from the last album cover render that was not skipped, used to skip repeated calls with
     * the same ad and cover.
     */
    private var lastAlbumCoverViewStateAlbumCoverUrl: String? = null
    private var lastAlbumCoverViewStateImageAdUrl: String? = null
    private var shouldForceUpdateAlbumCover: Boolean = false
    private var isChannelStarted: Boolean = false

    private var delayedCoverDisplayJob: Job? = null

/**
 * The lock is held on the fragment instance only for this call; the posted and launched blocks run
 * later, outside it.
 */
@Synchronized
    private fun renderAlbumCoverIfRequired(viewState: PlayerFragmentViewModel.ViewState) {
        Timber.d("renderAlbumCoverIfRequired called")
        Timber.d("renderAlbumCoverIfRequired: start thread ${Thread.currentThread().name} ${Thread.currentThread().id}")
        Timber.d("renderAlbumCoverIfRequired: lastAlbumCoverViewStateImageAdUrl $lastAlbumCoverViewStateImageAdUrl")
        Timber.d("renderAlbumCoverIfRequired: lastAlbumCoverViewStateAlbumCoverUrl $lastAlbumCoverViewStateAlbumCoverUrl")

        Timber.d("renderAlbumCoverIfRequired: viewState.adsWizzAd?.imageAdUrl ${viewState.adsWizzAd?.imageAdUrl}")
        Timber.d("renderAlbumCoverIfRequired: viewState.currentEventMetadata?.images?.coverUrl ${viewState.currentEventMetadata?.images?.coverUrl}")

        // A missing media controller or playback state is passed on as STATE_PAUSED.
        if (isAudioPaused(this.activity?.mediaController?.playbackState?.state
                ?: PlaybackState.STATE_PAUSED)
        ) {
            return
        }
        // The forced flag skips the duplicate check; otherwise a call whose ad URL and cover URL
        // both match the last call does nothing.
        if (shouldForceUpdateAlbumCover.not()) {
            if (viewState.adsWizzAd?.imageAdUrl == lastAlbumCoverViewStateImageAdUrl && lastAlbumCoverViewStateAlbumCoverUrl == viewState.currentEventMetadata?.images?.coverUrl) {
                Timber.d("renderAlbumCoverIfRequired: ignore, due to call with same parameters")
                return
            }
        }

        // The URLs are cached before anything is drawn, so a later call with the same pair is
        // skipped even if this call drew nothing, for example while the full-screen player is
        // hidden. A call that returns early because playback is paused caches nothing.
        lastAlbumCoverViewStateImageAdUrl = viewState.adsWizzAd?.imageAdUrl
        lastAlbumCoverViewStateAlbumCoverUrl = viewState.currentEventMetadata?.images?.coverUrl

        // An image ad with a non-blank URL takes precedence over the track's cover metadata.
        if (viewState.adsWizzAd?.imageAdUrl?.isNotBlank() == true) {
            Timber.d("renderAlbumCoverIfRequired: show ad ${viewState.adsWizzAd?.imageAdUrl}")
            val imageClickUrl = viewState.adsWizzAd?.imageClickUrl
            Timber.d("renderAlbumCoverIfRequired: imageClickUrl $imageClickUrl")

            val stationAdapter: StationAdapter? =
                requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter as? StationAdapter
            // The station position is taken now, before the delay. The posted block still notifies
            // whichever pager item is current when it runs.
            val stationPosition =
                stationAdapter?.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)

            // Shows the image ad in place of the album cover
            requireView().findViewById<ViewPager2>(R.id.viewPager).postDelayed(300) {
                if (stationAdapter != null && stationPosition != null) {
                    if (stationAdapter.setAlbumData(stationPosition, viewState.adsWizzAd?.imageAdUrl, {}, imageClickUrl)) {
                        stationAdapter.notifyItemChanged(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                    }
                }
            }
        } else if (viewState.currentEventMetadata != null) {
            Timber.d("renderAlbumCoverIfRequired: albumCoverUrl: ${viewState.currentEventMetadata?.images?.coverUrl}")
            val sixteenToNineImages: List<Image>? =
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) viewState.currentEventMetadata?.images?.sixteenToNine else
                    viewState.currentEventMetadata?.images?.nineToSixteen
            val slideShowOnlyInWLANEnabled =
                PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("slideShowOnlyInWLANEnabled", false)
            val isWebViewVisible = requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).isVisible

            Timber.d("renderAlbumCoverIfRequired: webViewLayout.isVisible $isWebViewVisible")

            Timber.d(
                "renderAlbumCoverIfRequired: expanded? ${
                    requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                        ?.isVisible
                }"
            )

            if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
                    .isVisible || shouldForceUpdateAlbumCover
            ) {
                // && binds tighter than ||, so the cover is shown when there are no slideshow
                // images for this orientation, or when the slideshow is limited to Wi-Fi and the
                // device is not on Wi-Fi.
                if (sixteenToNineImages.isNullOrEmpty() || slideShowOnlyInWLANEnabled && !isDeviceOnWifi()) {
                    if (isChannelStarted) {
                        Timber.d("renderAlbumCoverIfRequired: isChannelStarted true")
                        // Only one coroutine-based delayed display is kept pending at a time;
                        // lifecycleScope also cancels it when the fragment's lifecycle ends.
                        delayedCoverDisplayJob?.cancel()
                        delayedCoverDisplayJob = lifecycleScope.launch(Dispatchers.Main) {
                            delay(3000)
                            Timber.d("renderAlbumCoverIfRequired: after 3 sec delay (isChannelStarted true)")
                            setChannelStarted(false)
                            showCoverImageInViewPager()
                        }
                    } else {
                        requireView().findViewById<ViewPager2>(R.id.viewPager).postDelayed({
                            Timber.d("renderAlbumCoverIfRequired: after 3 sec delay")
                            showCoverImageInViewPager()
                        }, 3000)
                    }
                } else {
                    Timber.d("renderAlbumCoverIfRequired: did not render album cover")
                }
            } else {
                Timber.d("renderAlbumCoverIfRequired: did not render album cover")
            }
            // The force flag is cleared only in this branch. After an ad, or when no event
            // metadata is present, it stays set for the next call.
            shouldForceUpdateAlbumCover = false
        }
    }

    private fun showCoverImageInViewPager(predefinedStationAdapter: StationAdapter? = null) {
        // Without a context the fragment is detached, and requireView() below would throw.
        if (context == null) {
            return
        }
        val slideShowOnlyInWLANEnabled =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "slideShowOnlyInWLANEnabled", false
            )

        val stationAdapter: StationAdapter? = predefinedStationAdapter
            ?: requireView().findViewById<ViewPager2>(R.id.viewPager)?.let {
                it.adapter as? StationAdapter
            }
        if (stationAdapter != null) {
            val stationPosition =
                stationAdapter.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)

            val viewState = playerFragmentViewModel.viewState.value
            val sixteenToNineImages: List<Image>? =
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) viewState?.currentEventMetadata?.images?.sixteenToNine else
                    viewState?.currentEventMetadata?.images?.nineToSixteen
            val albumCoverUrl = viewState?.currentEventMetadata?.images?.coverUrl

            val delayedStationPosition =
                stationAdapter.convertCurrentItemToStationListPosition(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)

            // Conditions are checked again at display time, since the player may have collapsed or
            // an ad may have arrived during the 3 s delay.
            if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer).isVisible && viewState?.adsWizzAd == null) {
                if (sixteenToNineImages.isNullOrEmpty() || slideShowOnlyInWLANEnabled && !isDeviceOnWifi()) {
                    val didUpdateAlbumCover =
                        stationAdapter.setAlbumData(delayedStationPosition, albumCoverUrl, {
                            Timber.d("showCoverImageInViewPager: stopShowingArtistImages for delayedAlbumCoverUrl")
                            stopShowingArtistImages()
                        }, null)
                    if (didUpdateAlbumCover) {
                        stationAdapter.notifyItemChanged(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
                    }
                    Timber.d("showCoverImageInViewPager: setAlbumData $stationPosition $albumCoverUrl rawPosition: ${requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem}")
                    val currentStation = playerFragmentViewModel.viewState.value!!.currentStation
                    if (currentStation != null) {
                        renderCurrentGradient(
                            playerFragmentViewModel.viewState.value!!,
                            currentStation,
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * Non-negative values show a countdown and make the view fully opaque. For example, 125
     * seconds gives minutes 2, seconds 5 and "2:05", and 0 still shows "0:00".
     */
    private fun onSleepTimerRemainingSeconds(fragment: PlayerFragment, it: Int) {
        Timber.d("sleepTimerRemainingSecondsObserver: remainingSeconds $it")
        if (it >= 0) {
            fragment.requireView().findViewById<TextView>(R.id.sleepTimerView).isVisible = true
            fragment.requireView().findViewById<TextView>(R.id.sleepTimerView).alpha = 1f
        }
        if (it >= 0) {
            val minutes = it / 60
            val seconds = it - minutes * 60
            val timeSuffix = "${minutes}:${if (seconds < 10) "0" else ""}$seconds"
            Timber.d("sleepTimerRemainingSecondsObserver: timeSuffix $timeSuffix")
            // The text update is queued on the view's message queue rather than set directly.
            fragment.requireView().findViewById<TextView>(R.id.sleepTimerView)
                ?.post { showSleepTimerSuffix(fragment, timeSuffix) }
        }
        // A negative value means no timer is running: the view is hidden and the stored minutes
        // are reset to 0.
        if (it < 0) {
            fragment.requireView().findViewById<TextView>(R.id.sleepTimerView).isVisible = false
            PreferenceManager.getDefaultSharedPreferences(fragment.context).edit()
                .putInt("sleeptimer_minutes", 0).apply()
        }
    }

    private fun showSleepTimerSuffix(fragment: PlayerFragment, timeSuffix: String) {
        fragment.requireView().findViewById<TextView>(R.id.sleepTimerView)
            ?.apply {
                text = timeSuffix
            }
    }
}
