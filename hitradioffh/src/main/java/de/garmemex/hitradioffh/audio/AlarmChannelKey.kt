/*
 * Returns the first queued station key, or else the first stored station's key.
 */
package de.garmemex.hitradioffh.audio

suspend fun AudioPlayerService.alarmChannelKey(): String? {
    return if (mediaQueueRepository.stationKeys?.isNotEmpty() == true) {
        mediaQueueRepository.stationKeys!![0]
    } else {
        stationDao.getAllStationsSuspend()[0].key
    }
}
