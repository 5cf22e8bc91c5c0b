/*
 * Forwards a caller-supplied position and duration to the repository's API send, unchanged.
 */
package de.garmemex.hitradioffh.audio

suspend fun sendPositionAndDuration(service: AudioPlayerService, playerCurrentPos: Int, contentDuration: Long) {
    service.mediaQueueRepository.sendDataToFfhApi(
        playerCurrentPos,
        contentDuration
    )
}
