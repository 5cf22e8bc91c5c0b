/*
 * Pushes the repository's current media item to the cast device, remembering its URI as the last
 * podcast URI when non-blank.
 */
package de.garmemex.hitradioffh.audio

import de.garmemex.hitradioffh.chromecast.PlayerState

suspend fun updateCastMediaForPlayWhenReady(service: AudioPlayerService) {
    val (uri, mediaInfo) = service.mediaQueueRepository.getCurrentMediaItem(
        service.chromeCastManager.playerState.value?.state == PlayerState.PLAYING
    )
    if (!uri.isNullOrBlank()) service.lastPodcastUri = uri
    service.chromeCastManager.updateChromeCastMedia(mediaInfo)
}
