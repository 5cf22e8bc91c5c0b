package de.garmemex.hitradioffh.audio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * position is used only outside auto-playlist mode.
 */
suspend fun AudioPlayerService.updateMetadataAt(position: Int) {
    // cover url from the metadata of the current station
    val coverImageUrl = playlistEventResponse?.current?.dminfos?.cover
    // Without an event response the previous event metadata is cleared.
    if (playlistEventResponse != null) {
        if (mediaQueueRepository.isAutoPlaylistMode) {
            mediaQueueRepository.updateMediaDescriptionForAutoStation(
                mediaQueueRepository.autoPlaylistPosition, playlistEventResponse!!)
        } else {
            mediaQueueRepository.updateMediaDescription(position, playlistEventResponse!!)
        }
    } else {
        mediaQueueRepository.resetEventMetadata()
    }

    // force loading new lock screen image immediately if image url is empty
    if (coverImageUrl.isNullOrBlank()) {
        mediaQueueRepository.setLockScreenImage(null)
        publishQueue()
    }

    playerNotificationManager?.invalidate()
    updateMediaSessionCustomActions()

    // Suspends until the background update on IO has finished.
    withContext(Dispatchers.IO) {
        updateMetadataInBackground()
    }
}
