/*
 * Skips back one item: podcast mode sends a backward skip message to the cast receiver; otherwise
 * the current item is recast.
 */
package de.garmemex.hitradioffh.audio

import de.garmemex.hitradioffh.chromecast.PlayerState

import timber.log.Timber

suspend fun skipToPreviousSuspend(service: AudioPlayerService) {
    Timber.d("ChromecastStatePlayer:" + service.chromeCastManager.playerState.value?.state.toString())
    if (service.mediaQueueRepository.isPodcastMode()) {
        service.chromeCastManager.sendMessageToCast(service.mediaQueueRepository.createMessageForSkipItem("backward"))
    } else {
        // Passes true only when the cast player state is PLAYING; a null state counts as false.
        val (uri, mediaInfo) = service.mediaQueueRepository.getCurrentMediaItem(
            service.chromeCastManager.playerState.value?.state == PlayerState.PLAYING
        )
        if (!uri.isNullOrBlank()) service.lastPodcastUri = uri
        service.chromeCastManager.updateChromeCastMedia(mediaInfo)
    }
}
