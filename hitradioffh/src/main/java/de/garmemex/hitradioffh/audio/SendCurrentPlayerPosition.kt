/*
 * Reports the player's current position and duration, using -1 when no player exists.
 */
package de.garmemex.hitradioffh.audio

suspend fun sendCurrentPlayerPosition(service: AudioPlayerService) {
    service.mediaQueueRepository.sendDataToFfhApi(
        service.player?.contentPosition?.toInt() ?: -1,
        service.player?.duration ?: -1
    )
}
