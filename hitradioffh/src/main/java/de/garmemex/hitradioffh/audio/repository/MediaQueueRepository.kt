/*
 * Holds the state that the audio service and the player screen share and turns it into media
 * session, notification and cast data. loadStations fills the station list through
 * StationRepository and picks a start station, so the station-based getters return empty or null
 * results until it has run. Podcast, video and song metadata events live in LiveData that is set
 * at once on the main thread, while playback positions are posted. The media session description,
 * metadata, queue and cast JSON are rebuilt from the current podcast, video or station each time
 * they are asked for. Song metadata only replaces the current value when it belongs to the station
 * or car item that is current.
 */
package de.garmemex.hitradioffh.audio.repository

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.beust.klaxon.JsonObject
import com.beust.klaxon.json
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResponseResult

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.api.playlistEvent.PlaylistEventResponse
import de.garmemex.hitradioffh.auto.AutoContentItem
import de.garmemex.hitradioffh.misc.AdsWizzAd
import de.garmemex.hitradioffh.player.PlayerFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * What the player plays and shows, shared by the audio service and the player screen: the
 * stations, the current station or podcast list, the car's playlist, the song metadata of the
 * current station, the preroll ad, positions and the sleep timer.
 */
@Suppress("DEPRECATION")
class MediaQueueRepository(private val context: Context, private val stationRepository: StationRepository) {

    /**
     * Replaced only by loadStations; every position-based lookup below indexes this list.
     */
    var stations: List<StationEntity> = emptyList()
        private set
    private var startStationKey: String? = null
    /**
     * Built in loadStations with one item per station, so getStationQueueItem can find a station's
     * item by key.
     */
    private var stationQueueItems: List<StationQueueItem> = emptyList()

    /** Position of the current station in the station list. */
    var currentStationPosition = 0
        private set

    /**
     * Null rather than an empty list while no stations are loaded.
     */
    val stationKeys: List<String>? get() = stations.map { it.key }.takeIf { it.isNotEmpty() }

    private val _stationsUpdate = MutableLiveData<StationsUpdate>()
    val stationsUpdate: LiveData<StationsUpdate> = _stationsUpdate

    private val _currentStation = MutableLiveData<StationEntity>()
    val currentStationAsLiveData: LiveData<StationEntity> = _currentStation

    private val _eventMetadata = MutableLiveData<EventMetadata>()
    val eventMetadata: LiveData<EventMetadata> = _eventMetadata

    private val _podcastEvent = MutableLiveData<PodcastEvent>()
    val podcastEventLiveData: LiveData<PodcastEvent> = _podcastEvent

    private val _videoEvent = MutableLiveData<VideoEvent>()
    val videoEventLiveData: LiveData<VideoEvent> = _videoEvent

    private val _podcastPast = MutableLiveData(0)
    /** Position in the current podcast, in ms. */
    val podcastPastSecondsAsLiveData: LiveData<Int> = _podcastPast
    /**
     * The setter posts, so a read right after a write can still return the previous value until
     * the main thread delivers the new one.
     */
    var podcastPastMilliseconds: Int
        get() = _podcastPast.value ?: 0
        set(value) = _podcastPast.postValue(value)

    private val _videoPast = MutableLiveData(0)
    /** Position in the current cast video, in ms. */
    val videoPastSecondsAsLiveData: LiveData<Int> = _videoPast
    var videoPastMilliseconds: Int
        get() = _videoPast.value ?: 0
        set(value) = _videoPast.postValue(value)

    // The preroll's ad and countdown are set on the service's main thread and read back at once
    // (preparePlayerFromUri, startPrerollCountdown), so they are set, not posted.
    private val _adsWizzAd = MutableLiveData<AdsWizzAd?>()
    val adsWizzAdLiveData: LiveData<AdsWizzAd?> = _adsWizzAd
    var adsWizzAd: AdsWizzAd?
        get() = _adsWizzAd.value
        set(value) = _adsWizzAd.setValue(value)

    private val _prerollCountDown = MutableLiveData<Int>()
    val prerollCountDownSecondsLiveData: LiveData<Int> = _prerollCountDown
    /**
     * Reads -1 while no countdown value has been set.
     */
    var prerollCountDownSeconds: Int
        get() = _prerollCountDown.value ?: -1
        set(value) = _prerollCountDown.setValue(value)

    /** Seconds left on the sleep timer; null while none runs. */
    val sleepTimerSeconds = MutableLiveData<Int?>()

    /**
     * Goes into METADATA_KEY_ART in getCurrentMediaMetadata; null leaves the session without
     * artwork.
     */
    private var lockScreenImage: Bitmap? = null

    var isAutoPlaylistMode = false
    var autoPlaylistPosition = 0
    /**
     * Indexed by autoPlaylistPosition; getCurrentAutoQueueItem returns null when that position is
     * out of range.
     */
    private val autoPlaylist = mutableListOf<AutoContentItem>()

    var reallyPlaying = false
    var webRadioWasPlaying = false
    /**
     * Gates sendDataToFfhApi: no position report is sent until this has been set to true.
     */
    private var userInteracted = false

    /** Gets the player's events for the web page (see PlayerFragment.PlayerEventListener). */
    var playerEventListener: PlayerFragment.PlayerEventListener? = null

    /**
     * fetchStations falls back to the stored list and throws when neither the server nor the store
     * has one, so this can throw too.
     */
    suspend fun loadStations(): List<StationEntity> {
        val response = stationRepository.fetchStations()
        stations = response.stations
        startStationKey = response.startStationKey
        stationQueueItems = stations.map { StationQueueItem(it) }
        val lastKey = PreferenceManager.getDefaultSharedPreferences(context).getString("last_station_key", null)
        // Example with keys [a, b, c]: last_station_key "x" is not found and startStationKey "b"
        // gives 1; when neither key is found, indexOfFirst returns -1, which is coerced to 0.
        val start = stations.indexOfFirst { it.key == lastKey }.takeIf { it >= 0 }
            ?: stations.indexOfFirst { it.key == startStationKey }.coerceAtLeast(0)
        // The current station is set before the list update is posted.
        setCurrentStationPosition(start)
        _stationsUpdate.postValue(StationsUpdate(stations, startStationKey))
        return stations
    }

    fun setCurrentStationPosition(position: Int) {
        if (stations.isEmpty()) return
        // Wraps in both directions: with 3 stations, position -1 becomes 2 and position 3 becomes
        // 0, so stepping past either end goes round.
        currentStationPosition = Math.floorMod(position, stations.size)
        // Posted, so observers see the new station only after the main thread runs;
        // currentStationPosition itself changes at once.
        _currentStation.postValue(stations[currentStationPosition])
    }

    fun setCurrentStationByKey(key: String) {
        // An unknown key leaves the current station unchanged.
        stations.indexOfFirst { it.key == key }.takeIf { it >= 0 }?.let { setCurrentStationPosition(it) }
    }

    fun getStationQueueItem(key: String): MediaQueueItem? = stationQueueItems.find { it.station.key == key }

    /**
     * In podcast mode a new PodcastQueueItem wraps the current podcast on each call; with no
     * podcast the result is null.
     */
    fun getCurrentQueueItem(): MediaQueueItem? =
        if (isPodcastMode()) currentPodcast?.let { PodcastQueueItem(it) }
        else stationQueueItems.getOrNull(currentStationPosition)

    // ---------------- podcasts

    // The podcast event changes on the main thread, each time as a copy of the current one, so it
    // is set at once: a posted copy would bring back an action the player already handled (a
    // stop and play without end) and leave a skip reading the old position.

    val podcastPosition: Int get() = _podcastEvent.value?.position ?: 0

    val currentPodcast: Podcast? get() = _podcastEvent.value?.let { it.podcasts.getOrNull(it.position) }

    fun isPodcastMode(): Boolean = _podcastEvent.value?.isPodcastMode() == true

    /** A new podcast list from the web page; the first one plays. An empty list ends podcast mode. */
    fun setPodcasts(podcasts: List<Podcast>) {
        podcastPastMilliseconds = 0
        // An empty list stops the player and turns podcast mode off; a non-empty one starts at
        // position 0.
        _podcastEvent.value = if (podcasts.isEmpty()) {
            PodcastEvent(emptyList(), 0, PodcastItemAction.DELETE_ITEM_PLAYER_STOP, false)
        } else {
            PodcastEvent(podcasts, 0, PodcastItemAction.INSERT_ITEM_INDEX_PLAY_CURR_ITEM, true)
        }
    }

    fun setPodcastPosition(position: Int) {
        val event = _podcastEvent.value ?: return
        podcastPastMilliseconds = 0
        // Clamped into the list: with 3 podcasts, 5 becomes 2 and -1 becomes 0; with an empty list
        // the position is 0.
        _podcastEvent.value = event.copy(position = position.coerceIn(0, (event.podcasts.size - 1).coerceAtLeast(0)))
    }

    fun resetPodcastEventAction() {
        // Clears the action after the player has handled it, so the next copy of the event does
        // not repeat it.
        _podcastEvent.value?.let { _podcastEvent.value = it.copy(action = PodcastItemAction.NONE) }
    }

    fun updateCurrentPodcastPlaybackPosition(positionInSeconds: Double) {
        val event = _podcastEvent.value ?: return
        val podcast = event.podcasts.getOrNull(event.position) ?: return
        val podcasts = event.podcasts.toMutableList()
        // copy() only copies constructor properties, so the loaded coverImage would be lost; also
        // puts it back on the new podcast.
        podcasts[event.position] = podcast.copy(playbackPosition = positionInSeconds).also { it.coverImage = podcast.coverImage }
        _podcastEvent.value = event.copy(podcasts = podcasts)
    }

    fun updateCurrentPodcastDuration(durationInSeconds: Int) {
        val event = _podcastEvent.value ?: return
        val podcast = event.podcasts.getOrNull(event.position) ?: return
        val podcasts = event.podcasts.toMutableList()
        // Same copy-and-restore of coverImage as for the playback position.
        podcasts[event.position] = podcast.copy(durationInSeconds = durationInSeconds).also { it.coverImage = podcast.coverImage }
        _podcastEvent.value = event.copy(podcasts = podcasts)
    }

    fun setUserInteracted(interacted: Boolean) {
        userInteracted = interacted
    }

    /**
     * Tells the station's server how far the listener got in the current podcast (ms), once the
     * listener has touched the controls.
     */
    suspend fun sendDataToFfhApi(
        position: Int = podcastPastMilliseconds,
        duration: Long = (currentPodcast?.durationInSeconds ?: 0) * 1000L
    ) {
        // The defaults are evaluated at call time, e.g. a 120-second podcast gives duration
        // 120000; the method returns without a request when no podcast is current or the user has
        // not interacted.
        val podcast = currentPodcast ?: return
        if (!userInteracted) return
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val fields = listOf(
            "id" to podcast.id, "position" to position.toString(), "duration" to duration.toString(),
            "listenerid" to prefs.getString("listener_id", ""), "access_token" to prefs.getString("access_token", "")
        )
        // The request runs on the IO dispatcher; of Fuel's result triple only the response's
        // status code is used, for the log.
        val (_, response, _) = withContext(Dispatchers.IO) {
            Fuel.post(context.getString(R.string.URL_PODCAST_POSITION), fields).awaitStringResponseResult()
        }
        Timber.d("sendDataToFfhApi: ${response.statusCode}")
    }

    // ---------------- cast videos

    fun isVideoMode(): Boolean = _videoEvent.value?.isVideoMode() == true

    fun setVideo(video: Video?) {
        videoPastMilliseconds = 0
        // A null video gives an empty list and ends video mode.
        _videoEvent.value = VideoEvent(listOfNotNull(video), video != null)
    }

    // ---------------- car playlist

    fun getCurrentAutoQueueItem(): AutoContentItem? = autoPlaylist.getOrNull(autoPlaylistPosition)

    fun addAutoPlaylistItems(index: Int, items: MutableList<AutoContentItem>) {
        // The index is clamped: with 2 items, 10 appends at 2 and -3 inserts at 0.
        autoPlaylist.addAll(index.coerceIn(0, autoPlaylist.size), items)
    }

    // ---------------- song metadata

    // Set at once on the service's main thread: updateMetadataAt publishes the session's metadata
    // and redraws the notification (song text, vote buttons) right after.

    fun updateMediaDescription(position: Int, response: PlaylistEventResponse) {
        // A response for a station that is no longer current is dropped, so a late reply cannot
        // overwrite the song of the station the user switched to.
        if (position != currentStationPosition) return
        _eventMetadata.value = eventMetadataOf(response)
    }

    fun updateMediaDescriptionForAutoStation(position: Int, response: PlaylistEventResponse) {
        // The same guard for the car playlist, compared with autoPlaylistPosition.
        if (position != autoPlaylistPosition) return
        _eventMetadata.value = eventMetadataOf(response)
    }

    fun resetEventMetadata() {
        // All-null metadata clears the song, so descriptions fall back to the station's name.
        _eventMetadata.value = EventMetadata(null, null, null, null, null)
    }

    fun setLockScreenImage(bitmap: Bitmap?) {
        lockScreenImage = bitmap
    }

    /**
     * Without a current event every field except the response itself is null.
     */
    private fun eventMetadataOf(response: PlaylistEventResponse): EventMetadata {
        val dminfos = response.current?.dminfos
        val images = response.current?.images
        return EventMetadata(
            response, response.current?.id,
            EventImages(dminfos?.cover, dminfos?.coverStartColor, dminfos?.coverEndColor,
                images?.sixteenToNine, images?.nineToSixteen, images?.fourToThree),
            dminfos?.artist, dminfos?.title
        )
    }

    // ---------------- media session

    /**
     * The current station or podcast for the media session and the notification. Stations carry
     * the extras the player screen reads.
     */
    fun getCurrentMediaDescription(): MediaDescriptionCompat {
        val podcast = currentPodcast
        // The podcast description is used only when podcast mode is on and a podcast exists at the
        // position; otherwise the station path below runs.
        if (isPodcastMode() && podcast != null) {
            return MediaDescriptionCompat.Builder()
                .setMediaId(podcast.id).setTitle(podcast.title).setSubtitle(podcast.artist)
                .setMediaUri(Uri.parse(podcast.url)).setIconUri(Uri.parse(podcast.image))
                .setExtras(Bundle().apply { putBoolean(EXTRA_IS_PODCAST, true) })
                .build()
        }
        // With no stations loaded the result is an empty description.
        val station = stations.getOrNull(currentStationPosition) ?: return MediaDescriptionCompat.Builder().build()
        val metadata = _eventMetadata.value
        // The subtitle is "artist - title"; with no artist there is no subtitle, and with no title
        // it ends in "artist - ".
        return descriptionOf(station, metadata?.artist?.let { "$it - ${metadata.songTitle ?: ""}" })
    }

    fun descriptionOf(station: StationEntity, subtitle: String? = null): MediaDescriptionCompat =
        MediaDescriptionCompat.Builder()
            .setMediaId(station.key)
            .setTitle(station.name)
            .setSubtitle(subtitle)
            .setMediaUri(Uri.parse(station.streamUrl))
            .setIconUri(Uri.parse(station.imageUrl))
            .setExtras(Bundle().apply {
                putString("$EXTRA_PREFIX.logo_url", station.imageUrl)
                putString("$EXTRA_PREFIX.launch_url", station.launch)
                putString("$EXTRA_PREFIX.playlist_url", station.playlist)
                // The first two entries of the station's colour list; a missing entry is stored as
                // null.
                putString("$EXTRA_PREFIX.start_color", station.color.getOrNull(0))
                putString("$EXTRA_PREFIX.end_color", station.color.getOrNull(1))
                putString("$EXTRA_PREFIX.sharetext", station.sharetext)
                putString("$EXTRA_PREFIX.car_mode_color", station.carModeColor)
                putBoolean(EXTRA_IS_PODCAST, false)
            })
            .build()

    /**
     * The session's queue: its first item is the current station, or podcast, with the position
     * in its list as queue id.
     */
    fun getQueue(): List<MediaSessionCompat.QueueItem> {
        // The queue holds at most one item: the podcast at podcastPosition in podcast mode,
        // otherwise the current station; with no stations it is empty.
        if (isPodcastMode()) return listOf(MediaSessionCompat.QueueItem(getCurrentMediaDescription(), podcastPosition.toLong()))
        if (stations.isEmpty()) return emptyList()
        return listOf(MediaSessionCompat.QueueItem(getCurrentMediaDescription(), currentStationPosition.toLong()))
    }

    /**
     * Without song metadata, title and artist both fall back to the station's name; the art URI
     * prefers the song cover over the station or podcast icon.
     */
    fun getCurrentMediaMetadata(): MediaMetadataCompat {
        val description = getCurrentMediaDescription()
        val metadata = _eventMetadata.value
        val station = stations.getOrNull(currentStationPosition)
        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.mediaId)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, if (isPodcastMode()) description.title?.toString() else metadata?.songTitle ?: station?.name)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, if (isPodcastMode()) description.subtitle?.toString() else metadata?.artist ?: station?.name)
            .putString(MediaMetadataCompat.METADATA_KEY_COMPILATION, if (isPodcastMode()) null else station?.name)
            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, metadata?.images?.coverUrl ?: description.iconUri?.toString())
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, lockScreenImage)
            .build()
    }

    /**
     * The current podcast, video or station as cast media (see ChromeCastManager), with the
     * podcast's stream address; a playing podcast continues from its position.
     */
    fun getCurrentMediaItem(isPlaying: Boolean): Pair<String?, JsonObject> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val podcast = currentPodcast
        val video = _videoEvent.value?.video?.firstOrNull()
        // While playing, the live position is used, e.g. 45500 ms gives 45.5; otherwise the
        // podcast's saved playbackPosition, or 0 when there is none.
        val from = if (isPlaying) podcastPastMilliseconds / 1000f else ((podcast?.playbackPosition ?: 0.0).toFloat())
        val station = stations.getOrNull(currentStationPosition)
        // The returned address is set only in podcast mode; for stations and videos it is null.
        val uri = if (isPodcastMode()) podcast?.url else null
        val media = json {
            obj(
                "mediaInfo" to obj(
                    "contentUrl" to when {
                        // Podcast mode is checked before video mode, so a podcast wins when both
                        // modes are on.
                        isPodcastMode() -> podcast?.url
                        isVideoMode() -> video?.url
                        else -> station?.streamUrl
                    },
                    "streamType" to if (isPodcastMode() || isVideoMode()) "BUFFERED" else "LIVE",
                    "contentType" to if (isVideoMode()) "video/mp4" else "audio/mpeg",
                    "metadata" to obj(
                        "title" to (podcast?.title ?: video?.title ?: station?.name),
                        "subtitle" to (podcast?.artist ?: video?.artist ?: ""),
                        "images" to array(listOfNotNull(podcast?.image ?: video?.image ?: station?.imageUrl).map { obj("url" to it) })
                    ),
                    "customData" to obj(
                        "isPodcast" to isPodcastMode(),
                        "isVideo" to isVideoMode(),
                        "id" to (podcast?.id ?: video?.id ?: ""),
                        "from" to if (isPodcastMode()) from else 0.0f,
                        "cookie" to prefs.getString("rtffh_cookie", ""),
                        "listenerId" to prefs.getString("listener_id", "")
                    )
                )
            )
        }
        // The first value is the podcast stream or null; the second is the cast media object.
        return Pair(uri, media)
    }

    /** The receiver's message to skip within the podcast list ("forward" or "backward"). */
    fun createMessageForSkipItem(direction: String): String =
        json { obj("function" to "skip", "data" to obj("direction" to direction)) }.toJsonString()

    // ---------------- player events for the web page

    fun onPlayerStartEvent() = playerEventListener?.onPlayerStatusEvent(PlayerFragment.PlayerEventListener.EVENT_TYPE_START)
    /**
     * Each event method forwards to the listener and does nothing while none is set.
     */
    fun onPlayerStopEvent() = playerEventListener?.onPlayerStatusEvent(PlayerFragment.PlayerEventListener.EVENT_TYPE_STOP)
    fun onPlayerScrubEvent() = playerEventListener?.onPlayerStatusEvent(PlayerFragment.PlayerEventListener.EVENT_TYPE_SCRUB)
    fun onPlayerSkipForwardEvent() = playerEventListener?.onPlayerStatusEvent(PlayerFragment.PlayerEventListener.EVENT_TYPE_SKIP_FWD)
    fun onPlayerSkipBackwardEvent() = playerEventListener?.onPlayerStatusEvent(PlayerFragment.PlayerEventListener.EVENT_TYPE_SKIP_BWD)
    fun onPlayerSwipeForwardEvent() = playerEventListener?.onPlayerStatusEvent(PlayerFragment.PlayerEventListener.EVENT_TYPE_SWIPE_FWD)
    fun onPlayerSwipeBackwardEvent() = playerEventListener?.onPlayerStatusEvent(PlayerFragment.PlayerEventListener.EVENT_TYPE_SWIPE_BWD)
    fun onPlayerChangedEvent() = playerEventListener?.onPlayerStatusEvent(PlayerFragment.PlayerEventListener.EVENT_TYPE_CHANGED)

    /**
     * These extras keys are shared by the descriptions built here and the code that reads them
     * back.
     */
    companion object {
        const val EXTRA_PREFIX = "de.ellefen.app.android.radio.hitradioffh"
        const val EXTRA_IS_PODCAST = "$EXTRA_PREFIX.is_podcast"
    }
}
