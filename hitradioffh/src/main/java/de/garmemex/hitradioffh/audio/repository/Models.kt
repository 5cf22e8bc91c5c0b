package de.garmemex.hitradioffh.audio.repository

import android.graphics.Bitmap

import de.garmemex.hitradioffh.audio.api.playlistEvent.Image
import de.garmemex.hitradioffh.audio.api.playlistEvent.PlaylistEventResponse

/**
 * A station as the station's server lists it: stream, logo, its web pages (launch page,
 * playlist page, landing page for sharing), its two colours, the car mode colour and the VAST
 * address of its preroll ads.
 */
data class StationEntity(
    val key: String = "",
    val name: String = "",
    val streamUrl: String = "",
    val imageUrl: String = "",
    val launch: String = "",
    val playlist: String = "",
    val color: List<String> = emptyList(),
    val carModeColor: String = "#FFFFFF",
    val sharetext: String = "",
    val url: String = "",
    val vast: String = ""
)

/** The station list and the station to start with. */
data class StationsUpdate(val stationEntities: List<StationEntity>, val startStationKey: String?)

data class Podcast(
    val id: String,
    val title: String,
    val artist: String,
    val image: String,
    val imageUrls: List<String>,
    val url: String,
    val durationInSeconds: Int,
    val playbackPosition: Double,
    val startColor: String,
    val endColor: String,
    val playing: Boolean = true
) {
    /** Cover for the notification and lock screen, once loaded. */
    var coverImage: Bitmap? = null

    fun isPlaying(): Boolean = playing
}

data class Video(
    val id: String,
    val title: String,
    val artist: String,
    val image: String,
    val imageUrls: List<String>,
    val url: String,
    val durationInSeconds: Int,
    val startColor: String,
    val endColor: String
)

/** What the player does with the podcast list it just got. */
enum class PodcastItemAction {
    NONE, DELETE_ITEM_PLAYER_STOP, INSERT_ITEM_INDEX_PLAY_CURR_ITEM, UPDATE_CURR_REPLACE, UPDATE_CURR_META
}

data class PodcastEvent(
    val podcasts: List<Podcast>,
    val position: Int,
    val action: PodcastItemAction,
    val podcastMode: Boolean
) {
    fun isPodcastMode(): Boolean = podcastMode
}

/** A podcast episode played from the car's playlist. */
data class AutoPodcastEvent(val autoPodcast: Boolean, val currentPodcast: Podcast?) {
    fun isAutoPodcast(): Boolean = autoPodcast
}

data class VideoEvent(val video: List<Video>, val videoMode: Boolean) {
    fun isVideoMode(): Boolean = videoMode
}

/** The song the current station plays, as the player shows it. */
data class EventMetadata(
    val playlistEventResponse: PlaylistEventResponse?,
    val playlistEventId: String?,
    val images: EventImages?,
    val artist: String?,
    val songTitle: String?
)

data class EventImages(
    val coverUrl: String?,
    val coverStartColor: String?,
    val coverEndColor: String?,
    val sixteenToNine: List<Image>?,
    val nineToSixteen: List<Image>?,
    val fourToThree: List<Image>?
)

/** An entry of the player's queue. */
sealed class MediaQueueItem

class StationQueueItem(val station: StationEntity, var stationBitmap: Bitmap? = null) : MediaQueueItem()

class PodcastQueueItem(val podcast: Podcast) : MediaQueueItem()
