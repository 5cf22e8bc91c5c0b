/*
 * Holds the player screen's state in a single ViewState LiveData. Every change goes through
 * update, which copies the last state with some fields changed. Song metadata, podcast, video and
 * ad events from the repository are observed from init until onCleared and copied into that state.
 * One-time signals for the fragment, such as JS bridge answers and page or bookmark-icon
 * refreshes, go out as Event-wrapped ViewEffects. Playback, podcast and cast commands are handed
 * to MediaQueueRepository and ChromeCastManager, and the cast ones run in viewModelScope
 * coroutines.
 */
package de.garmemex.hitradioffh.player

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.media.session.PlaybackStateCompat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beust.klaxon.json
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResponseResult
import com.google.android.gms.cast.CastDevice

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.api.playlistEvent.Image
import de.garmemex.hitradioffh.audio.repository.AutoPodcastEvent
import de.garmemex.hitradioffh.audio.repository.EventMetadata
import de.garmemex.hitradioffh.audio.repository.MediaQueueRepository
import de.garmemex.hitradioffh.audio.repository.Podcast
import de.garmemex.hitradioffh.audio.repository.PodcastEvent
import de.garmemex.hitradioffh.audio.repository.StationEntity
import de.garmemex.hitradioffh.audio.repository.StationsUpdate
import de.garmemex.hitradioffh.audio.repository.Video
import de.garmemex.hitradioffh.audio.repository.VideoEvent
import de.garmemex.hitradioffh.auto.AutoContentItem
import de.garmemex.hitradioffh.chromecast.ChromeCastManager
import de.garmemex.hitradioffh.chromecast.ChromeCastPlayerState
import de.garmemex.hitradioffh.chromecast.ChromeCastState
import de.garmemex.hitradioffh.chromecast.MessageFromCastBookmark
import de.garmemex.hitradioffh.chromecast.MessageFromCastMetaData
import de.garmemex.hitradioffh.login.api.LoginApi
import de.garmemex.hitradioffh.login.api.LoginResponse
import de.garmemex.hitradioffh.menu.api.MenuApi
import de.garmemex.hitradioffh.menu.api.TabItem
import de.garmemex.hitradioffh.menu.repository.RefreshWorker
import de.garmemex.hitradioffh.misc.AdsWizzAd
import de.garmemex.hitradioffh.misc.Event
import de.garmemex.hitradioffh.voting.VotingApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import timber.log.Timber

/**
 * State of the player screen: the current station and song, podcast and cast video lists, the
 * web page shown, playback and cast state; and the user's actions on them (votes, bookmarks,
 * menu pages, the JS bridge's questions).
 */
@Suppress("DEPRECATION")
class PlayerFragmentViewModel(
    private val context: Context,
    private val mediaQueueRepository: MediaQueueRepository,
    private val chromeCastManager: ChromeCastManager,
    private val votingApi: VotingApi,
    private val loginApi: LoginApi,
    private val menuApi: MenuApi
) : ViewModel() {

    /** A station as the media browser lists it. */
    data class Station(
        val key: String,
        val name: String,
        val logo: String,
        val launch: String,
        val playlist: String,
        val startColor: String,
        val endColor: String,
        val sharetext: String,
        val mediaUri: String,
        val carModeColor: String
    )

    /**
     * Immutable snapshot of the screen. Change it only through update with copy, so that every
     * field a change does not name keeps its current value. The real starting webViewUrl is the
     * launch URL set in _viewState, not the empty default here.
     */
    data class ViewState(
        val currentStation: Station? = null,
        val adsWizzAd: AdsWizzAd? = null,
        val currentEventMetadata: EventMetadata? = null,
        val podcastEvent: PodcastEvent? = null,
        val autoPodcastEvent: AutoPodcastEvent? = null,
        val videoEvent: VideoEvent? = null,
        val playbackState: PlaybackStateCompat? = null,
        /** The playback state the media controller reported last. */
        val lastPlaybackState: PlaybackStateCompat? = null,
        val webViewUrl: String = "",
        val currentArtistImages: List<Image>? = null,
        val currentArtistImagePosition: Int = 0
    )

    /**
     * The three payload effects carry the page's promiseId next to the JSON text, so the fragment
     * can resolve the matching promise on the page. The two objects carry no data and only ask for
     * a refresh.
     */
    sealed class ViewEffect {
        data class GetAlertsPayload(val promiseId: String, val jsonResponse: String) : ViewEffect()
        data class GetChannelListPayload(val promiseId: String, val jsonResponse: String) : ViewEffect()
        data class GetTitleInfoPayload(val promiseId: String, val jsonResponse: String) : ViewEffect()
        object RefreshCurrentWebPage : ViewEffect()
        object RefreshBookmarkIcon : ViewEffect()
    }

    /**
     * Looked up again on every access. The listener id, cookie, alarms, bookmarks and access token
     * are all read from this one default preference store.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Starts on the launch page, so the web view has a URL before any station or navigation
     * arrives. update falls back to an empty ViewState only if this value is ever null.
     */
    private val _viewState = MutableLiveData(ViewState(webViewUrl = context.getString(R.string.app_launch_url)))
    val viewState: LiveData<ViewState> = _viewState

    private val _viewEffect = MutableLiveData<Event<ViewEffect>>()
    /**
     * Effects are set only inside this class; outside code gets a read-only LiveData.
     */
    fun getViewEffect(): LiveData<Event<ViewEffect>> = _viewEffect

    private val _stationsUpdate = MutableLiveData<StationsUpdate>()
    val stationsUpdate: LiveData<StationsUpdate> = _stationsUpdate

    val chromeCastState: LiveData<ChromeCastState> = chromeCastManager.chromeCastState
    val castPlayerState: LiveData<ChromeCastPlayerState> = chromeCastManager.playerState
    val metadataFromCast: LiveData<MessageFromCastMetaData> = chromeCastManager.metadataFromCast
    val castBookmark: Flow<MessageFromCastBookmark> = chromeCastManager.castBookmark
    val castVolume: LiveData<Double?> = chromeCastManager.castVolume

    val sleepTimerSeconds: LiveData<Int?> = mediaQueueRepository.sleepTimerSeconds
    val prerollCountdownSeconds: LiveData<Int> = mediaQueueRepository.prerollCountDownSecondsLiveData
    val podcastPastMilliseconds: LiveData<Int> = mediaQueueRepository.podcastPastSecondsAsLiveData
    val videoPastMilliseconds: LiveData<Int> = mediaQueueRepository.videoPastSecondsAsLiveData

    /** The web view's history across a recreation of the screen. */
    var webViewHistory = Bundle()
        private set

    /**
     * Gives an empty string when no listener id is stored. The elvis operator only covers
     * getString's nullable return type.
     */
    val listenerId: String get() = prefs.getString("listener_id", "") ?: ""
    val rtffhCookie: String? get() = prefs.getString("rtffh_cookie", null)
    val loginResponse: LoginResponse? get() = loginApi.loginResponse

    val isAutoPlaylistMode: Boolean get() = mediaQueueRepository.isAutoPlaylistMode
    val currentAutoQueueItem: AutoContentItem? get() = mediaQueueRepository.getCurrentAutoQueueItem()

    /**
     * Each observer writes exactly one field of the state. They are kept as fields so that
     * onCleared can remove the same instances that init registered.
     */
    private val eventMetadataObserver = Observer<EventMetadata> { update { copy(currentEventMetadata = it) } }
    private val podcastEventObserver = Observer<PodcastEvent> { update { copy(podcastEvent = it) } }
    private val videoEventObserver = Observer<VideoEvent> { update { copy(videoEvent = it) } }
    private val adsWizzAdObserver = Observer<AdsWizzAd?> { update { copy(adsWizzAd = it) } }

    init {
        // observeForever needs no lifecycle owner, so these four registrations stay active until
        // they are removed by hand in onCleared.
        mediaQueueRepository.eventMetadata.observeForever(eventMetadataObserver)
        mediaQueueRepository.podcastEventLiveData.observeForever(podcastEventObserver)
        mediaQueueRepository.videoEventLiveData.observeForever(videoEventObserver)
        mediaQueueRepository.adsWizzAdLiveData.observeForever(adsWizzAdObserver)
    }

    override fun onCleared() {
        // Without these removals, the repository's LiveData would keep references to this
        // ViewModel and its context after the screen is gone.
        mediaQueueRepository.eventMetadata.removeObserver(eventMetadataObserver)
        mediaQueueRepository.podcastEventLiveData.removeObserver(podcastEventObserver)
        mediaQueueRepository.videoEventLiveData.removeObserver(videoEventObserver)
        mediaQueueRepository.adsWizzAdLiveData.removeObserver(adsWizzAdObserver)
    }

    private fun update(change: ViewState.() -> ViewState) {
        // Applies change to the current state and stores the result with setValue. LiveData allows
        // setValue only on the main thread, so callers on other threads must switch to it first.
        _viewState.value = (_viewState.value ?: ViewState()).change()
    }

    fun emitViewState() {
        // Setting the same object again makes LiveData notify its observers anyway, so the
        // fragment redraws from the unchanged state.
        _viewState.value = _viewState.value
    }

    // ---------------- stations

    /**
     * The stations of the media browser; startStation (the last one played) or else the first
     * starts the list.
     */
    fun onStationsReceived(stations: List<Station>, startStation: Station?) {
        // The launch URL fills both launch and url. The two colors become a two-element list in
        // the order start, end.
        val entities = stations.map {
            StationEntity(
                key = it.key, name = it.name, streamUrl = it.mediaUri, imageUrl = it.logo, launch = it.launch,
                playlist = it.playlist, color = listOf(it.startColor, it.endColor), carModeColor = it.carModeColor,
                sharetext = it.sharetext, url = it.launch
            )
        }
        // This is null only when stations is empty; StationsUpdate then carries a null key.
        val current = startStation ?: stations.firstOrNull()
        update { copy(currentStation = current) }
        _stationsUpdate.value = StationsUpdate(entities, current?.key)
        // Kept for onChangeCurrentStation and onJSGetChannelList, which look up or list stations
        // from it.
        stationList = stations
    }

    private var stationList: List<Station> = emptyList()

    /** The station shown in the pager; another station's song metadata no longer applies. */
    fun onChangeCurrentStation(stationKey: String?) {
        // An unknown or null key is ignored. So is every key before onStationsReceived has run,
        // because the list is still empty then.
        val station = stationList.find { it.key == stationKey } ?: return
        // Choosing the station that is already current changes nothing, so its song metadata,
        // artist images and image position are kept. For example, a pager swipe that settles back
        // on the same station keeps the cover.
        if (station.key != _viewState.value?.currentStation?.key) {
            update { copy(currentStation = station, currentEventMetadata = null, currentArtistImages = null, currentArtistImagePosition = 0) }
        }
    }

    fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        update { copy(playbackState = state, lastPlaybackState = state) }
    }

    fun onChangeCurrentArtistImagePosition(position: Int) = update { copy(currentArtistImagePosition = position) }

    fun onChangeCurrentArtistImages(images: List<Image>?) = update { copy(currentArtistImages = images) }

    // ---------------- web view

    fun onChangeWebView(url: String) {
        // Setting the same URL again is skipped so that observers do not reload the page.
        // onRefreshWebPage forces a reload instead.
        if (url != _viewState.value?.webViewUrl) update { copy(webViewUrl = url) }
    }

    fun onRefreshWebPage() {
        _viewEffect.value = Event(ViewEffect.RefreshCurrentWebPage)
    }

    fun saveWebViewHistory(history: Bundle) {
        // Keeps the Bundle the fragment gives, so the web view's back stack can be restored after
        // the view is recreated. clearWebViewHistory swaps in an empty Bundle.
        webViewHistory = history
    }

    fun clearWebViewHistory() {
        webViewHistory = Bundle()
    }

    /**
     * These menu entries only change webViewUrl; each resource string is the page to open.
     */
    fun onRegionSelectSelected() = onChangeWebView(context.getString(R.string.URL_REGION_SELECT))

    fun onStationChooserSelected() = onChangeWebView(context.getString(R.string.URL_STATION_CHOOSER))

    fun onBookmarksSelected() = onChangeWebView(context.getString(R.string.URL_BOOKMARKS_PAGE))

    fun onWebPlayerSettings() = onChangeWebView(context.getString(R.string.URL_WEB_PLAYER_SETTINGS))

    fun onWebPushSettings() = onChangeWebView(context.getString(R.string.URL_WEB_PUSH_SETTINGS))

    fun onPlaylistSelected() {
        // Does nothing when there is no current station or when its playlist URL is blank.
        _viewState.value?.currentStation?.playlist?.takeIf { it.isNotBlank() }?.let { onChangeWebView(it) }
    }

    // ---------------- tab menu

    fun getTabItems(context: Context): List<TabItem>? = RefreshWorker.cachedTabItems(context)

    /** Fetches the menu; a failed fetch keeps the cached tabs. */
    suspend fun loadTabsMenu(context: Context) {
        // Every Exception from the refresh is logged and swallowed, so getTabItems keeps returning
        // the tabs cached before the call.
        try {
            RefreshWorker.refreshMenu(context, menuApi)
        } catch (e: Exception) {
            Timber.e(e, "loadTabsMenu")
        }
    }

    // ---------------- JS bridge questions

    /** The alarm clocks set in the app (JSON array kept by the alarm clock screen). */
    fun onJSGetAlerts(promiseId: String) {
        // The stored text is placed into the answer without being parsed, so it must already be a
        // JSON array. With nothing stored, the page receives {"alarms":[]}.
        val alarms = prefs.getString("alarm_clocks", "[]") ?: "[]"
        // Unlike setValue, postValue may be called from the JS bridge's thread. The value reaches
        // observers later on the main thread, and if several posts come before that, only the last
        // one is delivered.
        _viewEffect.postValue(Event(ViewEffect.GetAlertsPayload(promiseId, "{\"alarms\":$alarms}")))
    }

    fun onJSGetChannelList(promiseId: String) {
        // Only key, name and logo go to the page, wrapped as {"channels":[...]}. Before any
        // stations have arrived, the array is empty.
        val channels = json {
            array(stationList.map { obj("key" to it.key, "name" to it.name, "logo" to it.logo) })
        }
        _viewEffect.postValue(Event(ViewEffect.GetChannelListPayload(promiseId, "{\"channels\":${channels.toJsonString()}}")))
    }

    fun onJSGetTitleInfo(promiseId: String) {
        val state = _viewState.value
        // A missing link anywhere in this chain (state, metadata, response or current song) leaves
        // the song fields null instead of failing.
        val dminfos = state?.currentEventMetadata?.playlistEventResponse?.current?.dminfos
        val info = json {
            obj(
                "station" to state?.currentStation?.key, "artist" to dminfos?.artist, "title" to dminfos?.title,
                "masterid" to dminfos?.masterid, "id" to dminfos?.id, "cover" to dminfos?.cover
            )
        }
        _viewEffect.postValue(Event(ViewEffect.GetTitleInfoPayload(promiseId, info.toJsonString())))
    }

    /** playerStatus event for the page: the event and what plays. */
    fun createDataJsonForPlayerEvent(eventType: String): String {
        // Built from the state at the moment of the call. isPodcast is false when there is no
        // podcast event, and positionIndex is then null.
        val state = _viewState.value
        return json {
            obj(
                "event" to eventType,
                "station" to state?.currentStation?.key,
                "isPodcast" to (state?.podcastEvent?.isPodcastMode() == true),
                "positionIndex" to state?.podcastEvent?.position
            )
        }.toJsonString()
    }

    // ---------------- player events

    fun setPlayerEventListener(listener: PlayerFragment.PlayerEventListener) {
        // This is a single property on the repository, so setting a listener replaces the previous
        // one. removePlayerEventListener clears it so the repository stops holding the fragment's
        // listener.
        mediaQueueRepository.playerEventListener = listener
    }

    fun removePlayerEventListener() {
        mediaQueueRepository.playerEventListener = null
    }

    fun onPlayerStartEvent() = mediaQueueRepository.onPlayerStartEvent()
    fun onPlayerStopEvent() = mediaQueueRepository.onPlayerStopEvent()
    fun onPlayerSkipForwardEvent() = mediaQueueRepository.onPlayerSkipForwardEvent()
    fun onPlayerSkipBackwardEvent() = mediaQueueRepository.onPlayerSkipBackwardEvent()
    fun onPlayerSwipeForwardEvent() = mediaQueueRepository.onPlayerSwipeForwardEvent()
    fun onPlayerSwipeBackwardEvent() = mediaQueueRepository.onPlayerSwipeBackwardEvent()

    // ---------------- podcasts

    fun getCurrentPodcast(): Podcast? = mediaQueueRepository.currentPodcast

    fun setUserInteractionOccurred(interacted: Boolean) = mediaQueueRepository.setUserInteracted(interacted)

    fun onSendDataToFfhApi(position: Int? = null) {
        viewModelScope.launch {
            // Without an explicit position, the repository's last stored podcast position is sent.
            // The call runs in viewModelScope and is cancelled when the ViewModel is cleared.
            mediaQueueRepository.sendDataToFfhApi(position ?: mediaQueueRepository.podcastPastMilliseconds)
        }
    }

    fun resetViewStatePodcastEventAction() = mediaQueueRepository.resetPodcastEventAction()

    /** Video events carry no action to reset; the state is shown again as it is. */
    fun resetViewStateVideoEventAction() = emitViewState()

    fun updatePodcastPastMilliSec(milliseconds: Int) {
        // Written here by the fragment and read by onSendDataToFfhApi when no position is passed.
        mediaQueueRepository.podcastPastMilliseconds = milliseconds
    }

    fun updateVideoPastMilliSec(milliseconds: Int) {
        mediaQueueRepository.videoPastMilliseconds = milliseconds
    }

    /**
     * Passes null as the repository's video.
     */
    fun onLeaveVideoMode() = mediaQueueRepository.setVideo(null)

    // ---------------- songs: votes, bookmarks, sharing

    fun onNewSongPlayed(songId: String?) {
        Timber.d("onNewSongPlayed $songId")
        // songId only goes to the log. Any new song makes the fragment check the bookmark icon
        // again.
        _viewEffect.value = Event(ViewEffect.RefreshBookmarkIcon)
    }

    fun onVoteRequest(action: String, songMasterId: String, songId: String, onDone: () -> Unit) {
        // Without a current station, an empty station key is sent.
        val stationKey = _viewState.value?.currentStation?.key ?: ""
        votingApi.requestVote(action, songMasterId, songId, stationKey, false, onDone)
    }

    /**
     * Bookmarks are stored as "masterId|songId" strings; for example, master 42 and song 7 give
     * "42|7".
     */
    fun isBookmarked(songId: String, songMasterId: String): Boolean =
        bookmarks().contains("$songMasterId|$songId")

    private fun bookmarks(): Set<String> = prefs.getStringSet("bookmarks", emptySet()) ?: emptySet()

    /** Adds the song to the listener's bookmarks on the server, or removes it. */
    fun onBookmark(songId: String, songMasterId: String) {
        // The local set is flipped first so the icon can change at once. The server request
        // follows, and the flip is undone if the request fails.
        val remove = isBookmarked(songId, songMasterId)
        // A mutable copy is made because the set returned by getStringSet must not be changed in
        // place.
        val bookmarks = bookmarks().toMutableSet()
        if (remove) bookmarks.remove("$songMasterId|$songId") else bookmarks.add("$songMasterId|$songId")
        prefs.edit().putStringSet("bookmarks", bookmarks).apply()
        viewModelScope.launch {
            val fields = listOf(
                "action" to if (remove) "remove" else "add", "masterid" to songMasterId, "songid" to songId,
                "access_token" to prefs.getString("access_token", "")
            )
            // Only the request runs on the IO dispatcher. The rest of the coroutine, including the
            // LiveData write, resumes on viewModelScope's main dispatcher.
            val (_, response, result) = withContext(Dispatchers.IO) {
                Fuel.post(context.getString(R.string.URL_BOOKMARKS), fields).awaitStringResponseResult()
            }
            Timber.d("onBookmark: ${response.statusCode}")
            val (_, error) = result
            if (error != null) {
                // The undo reads the stored set again instead of reusing the copy above, so other
                // bookmarks changed in the meantime are kept. For example, a failed add of "42|7"
                // removes only that entry.
                val restored = bookmarks().toMutableSet()
                if (remove) restored.add("$songMasterId|$songId") else restored.remove("$songMasterId|$songId")
                prefs.edit().putStringSet("bookmarks", restored).apply()
            }
            // Sent on success and failure alike, so the icon is redrawn from the stored set in
            // both cases.
            _viewEffect.value = Event(ViewEffect.RefreshBookmarkIcon)
        }
    }

    fun onShareCurrentSong() {
        Timber.d("onShareCurrentSong ${_viewState.value?.currentEventMetadata?.songTitle}")
    }

    // ---------------- cast

    fun addCastStateListener() = chromeCastManager.addCastStateListener()

    fun getCastDevice(): CastDevice? = chromeCastManager.getCastDevice()

    fun endCastSession() = chromeCastManager.endCastSession()

    fun messageToCastDevice(message: String) {
        // The cast calls are suspend functions launched in viewModelScope, so any call still
        // running is cancelled when the ViewModel is cleared.
        viewModelScope.launch { chromeCastManager.sendMessageToCast(message) }
    }

    fun seekToCast(positionMs: Long) {
        viewModelScope.launch { chromeCastManager.seekToCast(positionMs) }
    }

    fun pauseChromeCastMedia() {
        viewModelScope.launch { chromeCastManager.pauseChromeCastStream() }
    }

    fun resumeChromeCastMedia() {
        viewModelScope.launch { chromeCastManager.resumeChromeCastStream() }
    }

    fun stopChromeCastMedia() {
        viewModelScope.launch { chromeCastManager.stopChromeCastStream() }
    }

    /** Plays the current podcast or station on the receiver; function names the control used. */
    fun playChromeCastMedia(isPodcast: Boolean, function: String) {
        Timber.d("playChromeCastMedia podcast=$isPodcast $function")
        // The receiver gets the second element of the pair that the repository returns as its
        // current media item.
        viewModelScope.launch { chromeCastManager.updateChromeCastMedia(mediaQueueRepository.getCurrentMediaItem(false).second) }
    }

    /** A video from the page ({id, title, artist, image, url, duration, startColor, endColor}) plays on the receiver. */
    fun playChromeCastVideo(data: JSONObject) {
        // optString gives an empty string for a missing key and optInt gives 0, so an incomplete
        // object still builds a Video. The two colors fall back to black, and the image is used
        // both alone and as a one-element list.
        val image = data.optString("image")
        mediaQueueRepository.setVideo(
            Video(
                data.optString("id"), data.optString("title"), data.optString("artist"), image, listOf(image),
                data.optString("url"), data.optInt("duration"), data.optString("startColor", "#000000"),
                data.optString("endColor", "#000000")
            )
        )
        viewModelScope.launch { chromeCastManager.updateChromeCastMedia(mediaQueueRepository.getCurrentMediaItem(false).second) }
    }
}
