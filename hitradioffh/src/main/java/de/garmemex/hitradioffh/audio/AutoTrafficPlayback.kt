/*
 * Inserts traffic items into the auto playlist at the current position and restarts playback, with
 * the player paused while the queue is edited. Then it tracks a traffic event with the car context
 * for the station that was current before.
 */
package de.garmemex.hitradioffh.audio

import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.audio.repository.StationQueueItem
import de.garmemex.hitradioffh.auto.AutoContentItem
import de.garmemex.hitradioffh.tracking.trackWebradioEvent

fun AudioPlayerService.playAutoTrafficItems(trafficItemsList: MutableList<AutoContentItem>) {
    // Captured before the insert, so the tracked station is the one playing beforehand.
    val item = mediaQueueRepository.getCurrentAutoQueueItem()
    val mediaItemKey = item?.key
    mControlDispatcher.dispatchSetPlayWhenReady(player!!, false)
    
    // Insert the traffic items at the current position so they play next
    val nextItemIndex = mediaQueueRepository.autoPlaylistPosition
    mediaQueueRepository.addAutoPlaylistItems(nextItemIndex, trafficItemsList)
    // Pointing the position back at the insertion index makes the first traffic item current.
    mediaQueueRepository.autoPlaylistPosition = nextItemIndex
    
    mControlDispatcher.dispatchSetPlayWhenReady(player!!, true)

    if(!mediaItemKey.isNullOrBlank()) {
        trackWebradioEvent(
            (application as App).tracker,
            "traffic",
            (mediaQueueRepository.getStationQueueItem(mediaItemKey) as? StationQueueItem)?.station?.name ?: "",
            "car"
        )
    }
}
