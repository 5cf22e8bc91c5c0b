/*
 * Refreshes the player screen from the view model's current state in two independent steps. In
 * station mode, when the preroll-countdown flag is set, the album data on the station pager is
 * cleared while audio is paused or while the current event is neither a playlist event nor an ad.
 * The visible page is redrawn only if that changed anything. Separately, when the current station
 * plays on a connected cast device, the metadata the device reports is shown.
 */
package de.garmemex.hitradioffh.player

import android.support.v4.media.session.PlaybackStateCompat
import androidx.viewpager2.widget.ViewPager2
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isConnected
import timber.log.Timber

class PlayerFragmentUpdateRunnable(private val fragment: PlayerFragment): Runnable {
    override fun run() {
        // Video mode, podcast mode or a layout without the pager skips only the album reset; the
        // cast block below still runs.
        if (fragment.isInChromecastVideoMode
            || fragment.isInPodcastMode
            || fragment.view!!.findViewById<ViewPager2>(R.id.viewPager) == null
        ) {
        } else {
            val stationAdapter =
                fragment.view!!.findViewById<ViewPager2>(R.id.viewPager)?.adapter as? StationAdapter
            val ignoringNowPlaying: Boolean = fragment.isIgnorePrerollCountdown
            if (stationAdapter != null && ignoringNowPlaying) {
                val delayedViewState = fragment.playerFragmentViewModel.viewState.value

                // reset album data if paused or no playlist event is running
                val isCurrentlyAudioPaused = fragment.isAudioPaused(
                    delayedViewState?.playbackState?.state
                        ?: PlaybackStateCompat.STATE_PAUSED
                )
                // For example, event metadata with a null playlistEventId and no adsWizzAd clears
                // the album data, while the same metadata with an ad present keeps it. Null
                // metadata clears it only when audio is paused.
                if (isCurrentlyAudioPaused || (delayedViewState?.currentEventMetadata != null && delayedViewState.currentEventMetadata?.playlistEventId == null && delayedViewState.adsWizzAd == null)) {
                    Timber.d("viewState: isCurrentlyAudioPaused $isCurrentlyAudioPaused")
                    Timber.d("viewState: delayedViewState.currentEventMetadata != null: ${delayedViewState?.currentEventMetadata != null}")
                    Timber.d("viewState: delayedViewState.currentEventMetadata.playlistEventId == null: ${delayedViewState?.currentEventMetadata?.playlistEventId == null}")
                    Timber.d("viewState: delayedViewState.adsWizzAd == null: ${delayedViewState?.adsWizzAd == null}")
                    Timber.d("viewState: setAlbumData reset due to pause or missing current event")
                    val changed = stationAdapter.setAlbumData(null, null, null)
                    // setAlbumData reports whether anything changed, so an unchanged pager is not
                    // redrawn.
                    if (changed)
                        stationAdapter.notifyItemChanged(fragment.view!!
                            .findViewById<ViewPager2>(R.id.viewPager).currentItem)
                    if (delayedViewState?.currentStation != null) {
                        Timber.d("viewState: renderCurrentStation after delay ${delayedViewState?.currentStation?.name}")
                    }
                }
            }
        }

        // while the current station plays on a connected cast device, show the metadata sent by the cast device
        if (!fragment.isInPodcastMode && !fragment.isInChromecastVideoMode && fragment.playerFragmentViewModel.chromeCastState.value.isConnected()) {
            if (fragment.playerFragmentViewModel.castPlayerState.value?.state == PlayerState.PLAYING) {
                // The content id must match the current station key, so metadata for other cast
                // content is not shown.
                if (fragment.playerFragmentViewModel.metadataFromCast.value?.media?.contentID == fragment.playerFragmentViewModel.viewState.value?.currentStation?.key) {
                    fragment.showMetadataFromCast(fragment.playerFragmentViewModel.metadataFromCast.value)
                }
            }
        }
    }
}
