package de.garmemex.hitradioffh.player

import android.preference.PreferenceManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.misc.OnBackPressed
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {

    internal var isInPodcastMode = false

    private var isInChromecastVideoMode = false

    private var isViewPagerScrolledProgrammatically = false

    internal var songId: String? = null

    internal var songMasterId: String? = null

    private var isThumbsUpSelected = false
    private var isThumbsDownSelected = false

    private fun renderCurrentMediaState(metadata: MediaMetadataCompat?) {
        Timber.d("renderCurrentMediaState ${metadata}")
        Timber.d("renderCurrentMediaState ${metadata?.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION)}")
        if (requireView().findViewById<ViewPager2>(R.id.viewPager) == null) {
            return
        }

        // Votes are cleared on every render, so the previous song's thumbs never carry over.
        isThumbsUpSelected = false
        isThumbsDownSelected = false

        songMasterId = playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.masterid
        songId = playerFragmentViewModel.viewState.value?.currentEventMetadata?.playlistEventResponse?.current?.dminfos?.id
        Timber.d("renderCurrentMediaState: songMasterId: ${songMasterId}")
        // The like state needs a master id; without one, the heart falls back to its outline icon.
        if (songMasterId != null) {
            renderLikeStateForSong()
        } else {
            renderThumbs()
            requireView().findViewById<ImageButton>(R.id.heartButton)
                .setImageResource(R.drawable.ic_heart_outline)

            if (playerFragmentViewModel.viewState.value?.currentStation != null) {
                Timber.d("renderCurrentMediaState: renderCurrentStation for ${playerFragmentViewModel.viewState.value?.currentStation!!.key}")
            }
        }

        val mediaController = MediaControllerCompat.getMediaController(requireActivity())
        renderPlayButtonState(mediaController.playbackState)

        // The play button is updated before this check, so it is refreshed even when there is no
        // queue.
        if (mediaController?.queue == null) {
            Timber.d("renderCurrentMediaState: queue is empty")
            return
        }
        if (requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter == null) {
            Timber.d("renderCurrentMediaState: not yet set")
            return
        }

        if (isInPodcastMode) {
            return
        }

        // In cast video mode the pager is pinned to item 0, but only if video mode still holds 35
        // ms later.
        if (isInChromecastVideoMode) {
            renderThumbs()
            requireView().findViewById<ViewPager2>(R.id.viewPager)?.postDelayed({
                if (playerFragmentViewModel.viewState.value?.videoEvent != null && playerFragmentViewModel.viewState.value?.videoEvent?.isVideoMode == true) {
                    requireView().findViewById<ViewPager2>(R.id.viewPager)
                        ?.setCurrentItem(0, false)
                }
            }, 35)

            return
        }

        // A podcast flag on the queue head while podcast mode is off means the session still holds
        // the old podcast queue, so nothing is rendered until it catches up.
        if (mediaController.queue?.get(0)?.description?.extras?.getBoolean("de.ellefen.app.android.radio.hitradioffh.is_podcast") == true && !isInPodcastMode) {
            Timber.d("renderCurrentMediaState: skipping inconsistent state after leaving podcast mode")
            return
        }

        val mediaQueue = requireView().findViewById<ViewPager2>(R.id.viewPager)
        val adapter = mediaQueue?.adapter as? StationAdapter
        Timber.d("renderCurrentMediaState: Media Queue: ${mediaController.queue?.map { it.description.mediaId }}")
        Timber.d("renderCurrentMediaState: Media Queue: Podcast? ${mediaController.queue?.map { it.description.extras?.getBoolean("de.ellefen.app.android.radio.hitradioffh.is_podcast") }}")
        Timber.d("renderCurrentMediaState: Media Queue:queue Id ${mediaController.queue?.map { it.queueId }}")

        // In auto playlist mode the position is looked up by station key in the adapter
        val currentQueueId =
            if (playerFragmentViewModel.isAutoPlaylistMode) {
                // A playable auto queue item wins; otherwise the saved last_station_key is used,
                // which may also be null.
                val currentStationKey =
                    if (playerFragmentViewModel.currentAutoQueueItem?.isPlayableStation == true) {
                        playerFragmentViewModel.currentAutoQueueItem?.key
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(requireContext())
                            .getString("last_station_key", null)
                    }
                // Yields -1 when no station matches the key, and null when the adapter is missing
                // or not a StationAdapter.
                adapter?.stations?.indexOfFirst { it.key == currentStationKey }
            } else {
                // Outside auto playlist mode, the head item's queueId is treated as the station
                // list position, with 0 when it is missing.
                mediaController.queue?.get(0)?.queueId ?: 0L
            }

        Timber.d("renderCurrentMediaState: convertStationListPositionToCurrentItem ${adapter?.convertStationListPositionToCurrentItem(currentQueueId!!.toInt())}")
        Timber.d("renderCurrentMediaState: currentQueueId: ${currentQueueId}")
        Timber.d("renderCurrentMediaState: viewPager.currentItem ${requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem}")

        // Scroll the pager to the current station if it does not show it yet, otherwise render the metadata
        if (adapter != null && (currentQueueId == null || adapter.convertCurrentItemToStationListPosition(
                requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem
            ) != currentQueueId.toInt())
        ) {
            Timber.d("renderCurrentMediaState: viewPager: setCurrentItem = ${currentQueueId}")
            Timber.d("renderCurrentMediaState: set isViewPagerScrolledProgrammatically to true")
            // Set before the scroll is posted, so the flag is already true when the pager changes
            // page.
            isViewPagerScrolledProgrammatically = true
            val convertStationListPositionToCurrentItem =
                adapter.convertStationListPositionToCurrentItem(currentQueueId!!.toInt())

            // The scroll runs 35 ms later, so podcast mode is checked again when it fires, not
            // only when it was posted.
            requireView().findViewById<ViewPager2>(R.id.viewPager)?.postDelayed({
                if (playerFragmentViewModel.viewState.value?.podcastEvent != null && playerFragmentViewModel.viewState.value?.podcastEvent?.isPodcastMode == true) {
                    return@postDelayed
                }

                requireView().findViewById<ViewPager2>(R.id.viewPager)
                    ?.setCurrentItem(convertStationListPositionToCurrentItem, false)
            }, 35)
            return
        } else {
            Timber.d("renderCurrentMediaState: renderMetadata called")
            // Metadata is rendered only once the pager already shows the current station; a
            // mismatch scrolls and returns first.
            if (metadata != null) {
                renderMetadata(metadata)
            }
        }
    }

    fun getViewState(): PlayerFragmentViewModel.ViewState? {
        return playerFragmentViewModel.viewState.value
    }

    private fun renderMetadata(metadata: MediaMetadataCompat) {
        // The event artist comes first. With a station set, its name follows; with none, the
        // metadata artist does. A station whose name is null gives "".
        val artistToRender = playerFragmentViewModel.viewState.value?.currentEventMetadata?.artist
            ?: playerFragmentViewModel.viewState.value?.currentStation.let {
                if (it != null) it.name else metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
            }
            ?: ""
        val songTitleToRender = playerFragmentViewModel.viewState.value?.currentEventMetadata?.songTitle
            ?: ""
        // The station name falls back to the compilation key, then to "".
        val stationNameToRender = playerFragmentViewModel.viewState.value?.currentStation?.name
            ?: metadata.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION)
            ?: ""

        Timber.d("renderMetadata: artistTextView ${artistToRender}")
        requireView().findViewById<TextView>(R.id.artistTextView).text =
            artistToRender

        requireView().findViewById<TextView>(R.id.miniPlayerArtist)
            ?.setText(artistToRender);

        Timber.d("renderMetadata: playerFragmentViewModel.viewState.value?.adsWizzAd == null ${playerFragmentViewModel.viewState.value?.adsWizzAd == null}")
        // While an ad is present, the song title fields keep their current text.
        if (playerFragmentViewModel.viewState.value?.adsWizzAd == null) {
            Timber.d("renderMetadata: updating songTitle")
            requireView().findViewById<TextView>(R.id.songTitleTextView).text =
                songTitleToRender

            requireView().findViewById<TextView>(R.id.miniPlayerTitle)
                ?.setText(songTitleToRender);
        }
        Timber.d("renderMetadata: artist $artistToRender songTitle: $songTitleToRender")
        Timber.d("renderMetadata: stationName $stationNameToRender")
        requireView().findViewById<TextView>(R.id.stationNameTextView).text =
            stationNameToRender

        requireView().findViewById<TextView>(R.id.miniPlayerStationName)
            ?.setText(stationNameToRender);
    }

}
