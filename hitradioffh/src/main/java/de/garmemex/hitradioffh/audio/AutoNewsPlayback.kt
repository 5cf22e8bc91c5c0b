/*
 * Inserts a list of news content items into the auto playlist at its current position and resumes
 * playback, pausing the player while the queue changes. It then tracks a news event for the
 * station that was current before the insert.
 */
package de.garmemex.hitradioffh.audio

import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.audio.repository.StationQueueItem
import de.garmemex.hitradioffh.auto.AutoContentItem
import de.garmemex.hitradioffh.tracking.trackWebradioEvent

fun AudioPlayerService.playAutoNewsItems(newsItemsList: MutableList<AutoContentItem>) {
    // The key is read before the insert. A null or blank key skips tracking.
    val item = mediaQueueRepository.getCurrentAutoQueueItem()
    val mediaItemKey = item?.key
    mControlDispatcher.dispatchSetPlayWhenReady(player!!, false)
    
    // Insert the news items at the current position so they play next
    val nextItemIndex = mediaQueueRepository.autoPlaylistPosition
    mediaQueueRepository.addAutoPlaylistItems(nextItemIndex, newsItemsList)
    // Restores the position to the insertion index, so the first news item becomes the current
    // entry.
    mediaQueueRepository.autoPlaylistPosition = nextItemIndex
    mControlDispatcher.dispatchSetPlayWhenReady(player!!, true)

    if(!mediaItemKey.isNullOrBlank()) {
        trackWebradioEvent(
            (application as App).tracker,
            "news",
            (mediaQueueRepository.getStationQueueItem(mediaItemKey) as? StationQueueItem)?.station?.name ?: ""
        )
    }
}
