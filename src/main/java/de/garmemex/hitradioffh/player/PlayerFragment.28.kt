package de.garmemex.hitradioffh.player

import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.webkit.WebView
import androidx.car.app.connection.CarConnection
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.beust.klaxon.json
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.menu.api.TabItem
import de.garmemex.hitradioffh.misc.NavGraphViewModel
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackWebradioMusicVote
import de.garmemex.hitradioffh.voting.VotingApi
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * This covers android.preference.PreferenceManager and the Handler constructor that takes no
 * Looper.
 */
@Suppress("DEPRECATION")
class PlayerFragment : Fragment(),
    OnBackPressed,
    AudioRecordingCallback,
    PictureCaptureCallback,
    VideoCaptureCallback {

    companion object {

        // Message codes handled by jsEventHandlerCallback
        private val MSG_JS_EVENT_PLAYER_STATUS = ViewCompat.generateViewId()
        /**
         * Each generateViewId call returns a new id, so the six codes differ from one another.
         * They are only compared inside this process and are never stored.
         */
        private val MSG_JS_EVENT_PLAYER_POSITION = ViewCompat.generateViewId()
        private val MSG_JS_EVENT_CAST_DEVICE_CONNECTED = ViewCompat.generateViewId()
        private val MSG_JS_EVENT_CAST_DEVICE_DISCONNECTED = ViewCompat.generateViewId()
        private val MSG_JS_EVENT_CAST_DEVICES_AVAILABLE = ViewCompat.generateViewId()
        private val MSG_JS_EVENT_CAST_DEVICES_NOT_AVAILABLE = ViewCompat.generateViewId()
    }

    private val uiScope = CoroutineScope(Dispatchers.Main)

    var songId: String? = null
    var songMasterId: String? = null
    var tabMenuItems: List<TabItem>? = null

    private var carConnection: CarConnection? = null

    var isInPodcastMode: Boolean = false

    private var jsEventHandler: Handler? = null

    // Forwards player and Chromecast events to the JavaScript event receiver of the web view.
    private val jsEventHandlerCallback: Handler.Callback =
        Handler.Callback { msg ->
            if (msg.what == MSG_JS_EVENT_PLAYER_STATUS) {
                Timber.d("onPlayerStatusEvent :: jsEventHandlerCallback -> ${msg.obj}")
                (msg.obj as? String)
                    ?.takeIf { msgObj -> msgObj.isNotEmpty() }
                    ?.let { msgObj ->
                        val jsEventUrl =
                            "javascript:webapps.android.eventReceiver('playerStatus', '${playerFragmentViewModel.createDataJsonForPlayerEvent(msgObj)}')"
                        Timber.d("onPlayerStatusEvent :: jsEventHandlerCallback -> $jsEventUrl")
                        // Posting runs loadUrl on the WebView's thread. The view is looked up
                        // again inside the runnable, so the call is skipped if the fragment view
                        // is gone by then.
                        view?.findViewById<WebView>(R.id.webView)?.post {
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                    }
            } else if (msg.what == MSG_JS_EVENT_PLAYER_POSITION) {
                Timber.d("onPlayerPositionEvent :: jsEventHandlerCallback -> ${msg.what}")
                if (isInPodcastMode) {
                    // isPlaying is read once, so the check and the reschedule below use the same
                    // value.
                    val isPlayingNow = isPlaying
                    if (isPlayingNow) {
                        val podcastEvent = playerFragmentViewModel.viewState.value?.podcastEvent
                        val positionIndex = podcastEvent?.position
                        val currentPlaybackPositionInSeconds =
                            (playerFragmentViewModel.podcastPastMilliseconds.value ?: 0) / 1000F
                        val jsonObject =
                            json {
                                obj(
                                    "positionIndex" to positionIndex,
                                    "currentPlaybackPosition" to currentPlaybackPositionInSeconds
                                )
                            }
                        val jsEventUrl =
                            "javascript:webapps.android.eventReceiver('playerPosition', '${jsonObject.toJsonString()}')"
                        view?.findViewById<WebView>(R.id.webView)?.post {
                            Timber.d(
                                "onPlayerPositionEvent :: eventReceiver - $jsEventUrl"
                            )
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                        // Dropping any pending tick before queueing the next keeps a single
                        // position loop alive, so it repeats roughly once a second. It stops by
                        // itself once podcast mode ends or playback pauses, because nothing is
                        // rescheduled then.
                        jsEventHandler?.removeMessages(MSG_JS_EVENT_PLAYER_POSITION)
                        jsEventHandler?.sendEmptyMessageDelayed(
                            MSG_JS_EVENT_PLAYER_POSITION,
                            999L
                        )
                    }
                }
            } else if (msg.what == MSG_JS_EVENT_CAST_DEVICE_CONNECTED) {
                Timber.d("onChromeCastConnectedEvent :: jsEventHandlerCallback -> ${msg.obj}")
                (msg.obj as? String)
                    ?.takeIf { msgObj -> msgObj.isNotEmpty() }
                    ?.let {
                        // This branch runs the JavaScript call through a coroutine on the main
                        // dispatcher instead of posting to the WebView.
                        uiScope.launch {
                            val jsonObject = json { obj("connected" to true) }
                            val jsEventUrl =
                                "javascript:webapps.android.eventReceiver('chromeCastStatus', '${jsonObject.toJsonString()}')"
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                    }
            } else if (msg.what == MSG_JS_EVENT_CAST_DEVICES_AVAILABLE) {
                Timber.d("onChromeCastAvailableEvent :: jsEventHandlerCallback -> ${msg.obj}")
                (msg.obj as? String)
                    ?.takeIf { msgObj -> msgObj.isNotEmpty() }
                    ?.let { msgObj ->
                        val jsonObject = json { obj("available" to true) }
                        val jsEventUrl =
                            "javascript:webapps.android.eventReceiver('chromeCastStatus', '${jsonObject.toJsonString()}')"
                        Timber.d("onChromeCastAvailableEvent :: jsEventHandlerCallback -> $jsEventUrl")
                        view?.findViewById<WebView>(R.id.webView)?.post {
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                    }
            } else if (msg.what == MSG_JS_EVENT_CAST_DEVICES_NOT_AVAILABLE) {
                Timber.d("onChromeCastAvailableEvent :: jsEventHandlerCallback -> ${msg.obj}")
                (msg.obj as? String)
                    ?.takeIf { msgObj -> msgObj.isNotEmpty() }
                    ?.let { msgObj ->
                        val jsonObject =
                            json { obj("available" to false) }
                        val jsEventUrl =
                            "javascript:webapps.android.eventReceiver('chromeCastStatus', '${jsonObject.toJsonString()}')"
                        Timber.d("onChromeCastAvailableEvent :: jsEventHandlerCallback -> $jsEventUrl")
                        view?.findViewById<WebView>(R.id.webView)?.post {
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                    }
            } else if (msg.what == MSG_JS_EVENT_CAST_DEVICE_DISCONNECTED) {
                Timber.d("onChromeCastDisconnectedEvent :: jsEventHandlerCallback -> ${msg.obj}")
                (msg.obj as? String)
                    ?.takeIf { msgObj -> msgObj.isNotEmpty() }
                    ?.let { msgObj ->
                        val jsonObject =
                            json { obj("connected" to false) }
                        val jsEventUrl =
                            "javascript:webapps.android.eventReceiver('chromeCastStatus', '${jsonObject.toJsonString()}')"
                        Timber.d("onChromeCastDisconnectedEvent :: jsEventHandlerCallback -> $jsEventUrl")
                        view?.findViewById<WebView>(R.id.webView)?.post {
                            view?.findViewById<WebView>(R.id.webView)?.loadUrl(jsEventUrl)
                        }
                    }
                // This runs for every disconnect message, even when the message payload is empty
                // or not a String.
                playerFragmentViewModel
                    .onLeaveVideoMode()
            } else {
                Timber.d("Unknown Message what ${msg.what}")
            }
            // Returning true marks every message as handled, including unknown codes.
            true
        }

    /**
     * Every connection type is only logged, and no state changes here.
     */
    private val carConnectionObserver: Observer<Int> = Observer { connectType ->
        when (connectType) {
            CarConnection.CONNECTION_TYPE_ANDROID_AUTO -> {
                Timber.d(
                    "AndroidAuto :: CarConnection.CONNECTION_TYPE_ANDROID_AUTO --" +
                        " ($connectType)"
                )
            }

            CarConnection.CONNECTION_TYPE_NOT_CONNECTED -> {
                Timber.d(
                    "AndroidAuto :: Car Mode is NOT ACTIVE" +
                        " ($connectType)"
                )
            }

            else -> {
                Timber.d(
                    "AndroidAuto :: Car Mode is NOT ACTIVE" +
                        " ($connectType)"
                )
            }
        }
    }

    enum class VotingNotificationKind { LIKE, DISLIKE, INFO, BOOKMARK_ADD, BOOKMARK_REMOVE }

    // region Voting and Like Logic

    private fun handleThumbsClick(votingAction: String) {
        Timber.d("handleThumbsClick :: votingAction=$votingAction")

        // This is null when no songMasterId is set, so no saved action is looked up.
        val savedVotingAction = songMasterId?.let {
            VotingApi.getSavedVotingActionForSongMasterId(it)
        }
        // Showing a notice does not end the method. Tracking and the vote request below still run.
        if (songMasterId.isNullOrBlank()) {
            showVotingNotification(
                VotingNotificationKind.INFO,
                getString(R.string.voting_notification_no_song_running)
            )
        }

        if (!savedVotingAction.isNullOrBlank()) {
            renderLikeStateForSong()
            showVotingNotification(
                VotingNotificationKind.INFO,
                getString(R.string.voting_notification_only_once_per_day)
            )
        }

        // This needs an attached activity. With a null activity the cast throws.
        val tracker = (activity?.application as App).getTracker()

        val currentSong = playerFragmentViewModel
            .viewState.value?.currentEventMetadata
        // The artist falls back to the station name, then to an empty string.
        val currentArtist = currentSong?.artist
            ?: playerFragmentViewModel
                .viewState.value?.currentStation?.name ?: ""
        val currentTitle = currentSong?.songTitle ?: ""
        val stationName = playerFragmentViewModel
            .viewState.value?.currentStation?.name ?: ""

        // "nomusic" and "notplaying" separate a missing song id with and without playback. Any set
        // id reports "song".
        val votingResult = when {
            songMasterId.isNullOrBlank() -> if (isPlaying) {
                "nomusic"
            } else {
                "notplaying"
            }
            else -> "song"
        }
        trackWebradioMusicVote(
            tracker,
            votingResult,
            stationName,
            currentArtist,
            currentTitle,
            votingAction,
            false
        )

        // Forward like/dislike to the connected Chromecast device
        if (playerFragmentViewModel.chromeCastState.value.isConnected()
            && playerFragmentViewModel.castPlayerState.value?.state
            == PlayerState.PLAYING
        ) {
            val rToken = playerFragmentViewModel.rtffhCookie
            // Only whether the cookie is present is logged, never its value.
            Timber.d("rtffhCookie: ${if (rToken.isNullOrEmpty()) "<empty>" else "<redacted>"}")
            // The token is URL-encoded before it goes into the JSON. A missing preference stays
            // null.
            val accessToken = PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .getString("access_token", null)
                ?.let { URLEncoder.encode(it, "UTF-8") }
            val jsonData = json {
                obj(
                    "votingAction" to votingAction,
                    "songMasterId" to songMasterId,
                    "rtffhCookie" to rToken,
                    "accessToken" to accessToken
                )
            }
            playerFragmentViewModel
                .messageToCastDevice(jsonData.toJsonString())
        } else if (playerFragmentViewModel.chromeCastState.value.isConnected()) {
            showVotingNotification(
                VotingNotificationKind.INFO,
                getString(R.string.voting_notification_no_song_running)
            )
        }

        // Send the vote request via the ViewModel
        playerFragmentViewModel.onVoteRequest(
            votingAction,
            songMasterId ?: "",
            songId ?: ""
        ) {
            // This re-renders the like state after the vote request reports back.
            renderLikeStateForSong()
        }
    }

    // endregion

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        Timber.d("LifeCycle :: onViewStateRestored :: ${savedInstanceState?.size()}")
        super.onViewStateRestored(savedInstanceState)
    }

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreate")
        Timber.d("LifeCycle :: onCreate")
        carConnection = CarConnection(requireContext())
        // observeForever is not tied to a lifecycle. The observer stays registered until it is
        // removed explicitly.
        carConnection?.type?.observeForever(carConnectionObserver)

        // Without an explicit Looper, the Handler binds to the calling thread's looper, so the
        // callback runs on the thread that runs onCreate.
        jsEventHandler =
            Handler(
                jsEventHandlerCallback
            )

        tabMenuItems = playerFragmentViewModel.getTabItems(requireContext())

        // This only logs five freshly generated ids. Each call uses up one id from the same
        // counter as the message codes.
        for (i in 0..4) {
            Timber.d("ViewCompat - Id = ${ViewCompat.generateViewId()}")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        Timber.d("LifeCycle :: onStart")
        Timber.d("AndroidAuto :: PlayerFragment - onStart")
        // The ad area is hidden whenever the view state holds no ad.
        if (playerFragmentViewModel.viewState.value?.adsWizzAd == null) {
            hideAdsWizzAd()
        }
        Timber.d(
            "WebViewURL - check for SwitchToWeb: onStart"
        )
        checkForSwitchToWebContent()
        super.onStart()
    }

    private fun checkForSwitchToWebContent() {
        Timber.d("WebViewURL - checkForSwitchToWebContent ")
        val effect = navGraphViewModel.viewEffect
            .value
            ?.peekContent()
        // peekContent checks the effect type without consuming it. getContentIfNotHandled then
        // marks it handled, so a repeated onStart switches the web view only once per effect.
        if (effect != null &&
            effect is NavGraphViewModel.ViewEffect.SwitchToWeb &&
            navGraphViewModel.viewEffect.value?.getContentIfNotHandled() != null
        ) {
            Timber.d("onViewCreated: SwitchToWeb ${effect.url}")
            Timber.d(
                "WebViewURL - checkForSwitchToWebContent: SwitchToWeb ${effect.url}"
            )
            // The wait flag is only logged here. The URL is applied either way.
            if (effect.shouldWaitForDeepLinkUrl) {
                Timber.d(
                    "WebViewURL - checkForSwitchToWebContent: (shouldWaitForDeepLinkUrl) URL " +
                        "${effect.url}"
                )
            }
            playerFragmentViewModel.onChangeWebView(effect.url)
        }
    }

    private fun sendPlayerPositionOnResume() {
        // Removing first prevents a second position loop when this runs while one is already
        // queued. The 99 ms delay starts the loop almost at once.
        jsEventHandler?.removeMessages(
            MSG_JS_EVENT_PLAYER_POSITION
        )
        jsEventHandler?.sendEmptyMessageDelayed(
            MSG_JS_EVENT_PLAYER_POSITION,
            99L
        )
    }

    // endregion
}
