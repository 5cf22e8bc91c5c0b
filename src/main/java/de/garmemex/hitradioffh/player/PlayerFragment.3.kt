package de.garmemex.hitradioffh.player

import android.animation.AnimatorSet
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.beust.klaxon.Klaxon
import com.bumptech.glide.RequestBuilder
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.Podcast
import de.garmemex.hitradioffh.chromecast.ChromeCastManager
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.misc.NavGraphViewModel
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.TrackingApi
import de.garmemex.hitradioffh.voting.VotingApi
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {
    /**
     * Scoped to this fragment, so it is created on first access and reused until the fragment is
     * destroyed.
     */
    val playerFragmentViewModel by lazy {
        val viewModelFactory = InjectorUtils.providePlayerFragmentViewModel(this)
        ViewModelProvider(this, viewModelFactory).get(PlayerFragmentViewModel::class.java)
    }

    /**
     * Scoped to the activity, so it is shared with other fragments. If first read before the
     * fragment is attached, lazy caches null for good.
     */
    val navGraphViewModel by lazy {
        activity?.let {
            val viewModelFactory = InjectorUtils.provideNavGraphViewModel(it)
            ViewModelProvider(it, viewModelFactory).get(NavGraphViewModel::class.java)
        }
    }

    private val trackingApi: TrackingApi by lazy { InjectorUtils.getTrackingApi() }

    val glide: RequestBuilder<File> by lazy { InjectorUtils.getGlide(requireContext()) }

    private val castManager: ChromeCastManager by lazy { InjectorUtils.getChromeCastManager(this) }

    /**
     * These hold the id of the JavaScript call waiting for a permission result, so the reply can
     * be sent once the result arrives.
     */
    private var startPictureCapturePromiseId: String? = null
    private var startAudioRecordingPromiseId: String? = null
    private var permissionToRecordAccepted = false
    private var permissionToReadExternalStorageForImageAccepted = false
    private var permissionToReadExternalStorageForVideoAccepted = false
    private var permissionToAccessLocationAccepted = false
    private var previousPlaybackState: PlaybackStateCompat? = null
    private var geolocationPermissionCallback : ((Boolean)->Unit)? = null
    var isFromSkip = false
    var isStationUpdateReceived = false
    var isChannelStarted = false
    val uiScope = CoroutineScope(Dispatchers.Main)
    var isSkipByUser = false
    var isMediaSubscriptionSetupFinished : Boolean = false
    var isNavGraphObserverRegistered: Boolean = false
    private var isThumbsUpSelected = false
    private var isThumbsDownSelected = false
    /**
     * One set is reused, so cancelling it stops whichever start animation is running.
     */
    private val startPlayingAnimatorSet = AnimatorSet()
    private var hasBeenRotated = false
    var isInChromecastVideoMode: Boolean = false
    private val podcastListForCast: MutableList<Podcast> = mutableListOf()
    private var isInPodcastMode: Boolean = false
    private var isStatusBarTextColorBlack: Boolean = false
    private var songId: String? = null
    private var songMasterId: String? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // if request is cancelled, the result arrays are empty.
        when (requestCode) {
            200 -> {
                // A cancelled request returns empty arrays and counts as denied.
                permissionToRecordAccepted = (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                if (permissionToRecordAccepted) {
                    Timber.d ("onRequestPermissionsResult: onRequestPermissionsResult true")
                    startRealAudioRecording()
                }
                else {
                    Timber.d ("onRequestPermissionsResult: Permission to record audio not granted")

                    // A denial still resolves the page's promise, with successful = false. Without
                    // this reply the JavaScript call stays pending.
                    val response = mapOf(
                            "successful" to false
                    )
                    val payload = Klaxon().toJsonString(response)

                    val js = "javascript:webapps.android.resolvePromise(\"$startAudioRecordingPromiseId\", $payload)"
                    Timber.d ("url: $js")
                    // Posting queues loadUrl on the WebView's message queue instead of running it
                    // inside the permission callback.
                    requireView().findViewById<WebView>(R.id.webView).post {requireView().findViewById<WebView>(R.id.webView).loadUrl(js)}
                }
            }
            201 -> {
                permissionToReadExternalStorageForImageAccepted = (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                if (permissionToReadExternalStorageForImageAccepted) {
                    Timber.d ("onRequestPermissionsResult: permissionToReadExternalStorageForImageAccepted true")
                    startRealChoosePicture()
                }
                else {
                    Timber.d ("onRequestPermissionsResult: Permission to read external storage not granted")
                    val response = mapOf(
                            "successful" to false
                    )
                    val payload = Klaxon().toJsonString(response)

                    val js =
                            "javascript:webapps.android.resolvePromise(\"$startPictureCapturePromiseId\", $payload)"
                    Timber.d ("url: $js")
                    requireView().findViewById<WebView>(R.id.webView).post {requireView().findViewById<WebView>(R.id.webView).loadUrl(js)}
                }
            }
            202 -> {
                permissionToReadExternalStorageForVideoAccepted = (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                if (permissionToReadExternalStorageForVideoAccepted) {
                    Timber.d ("onRequestPermissionsResult: permissionToReadExternalStorageForVideoAccepted true")
                    startRealChooseVideo()
                }
                else {
                    Timber.d ("onRequestPermissionsResult: Permission to read external storage not granted")
                    val response = mapOf(
                            "successful" to false
                    )
                    val payload = Klaxon().toJsonString(response)

                    val js =
                            "javascript:webapps.android.resolvePromise(\"$startPictureCapturePromiseId\", $payload)"
                    Timber.d ("url: $js")
                    requireView().findViewById<WebView>(R.id.webView).post {requireView().findViewById<WebView>(R.id.webView).loadUrl(js)}
                }
            }
            205 -> {
                // When more than one permission was requested, either grant is enough. getOrNull
                // turns a cancelled request (empty results) into false instead of an index error.
                permissionToAccessLocationAccepted = if (permissions.size > 1) {
                    (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) || (grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED)
                } else {
                    (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED)
                }
                // The callback also runs on denial, with false, so the waiting caller always gets
                // an answer. If no callback is set, the result is only stored.
                geolocationPermissionCallback?.invoke(permissionToAccessLocationAccepted)
            }
        }
    }

    /**
     * JS replies are constructed by defining a globally available function which contains on the one hand
     * the promiseId as an identifier from the call and on the other hand the payload of the JS reply.
     *
     * Example of a JSBridge integration:
     * ```
     *        var webapps = {
     *           "android": {
     *               resolvePromises: {},
     *               calls: {},
     *               resolvePromise: function (promiseId, payload) {
     *                   this.resolvePromises[promiseId](payload);
     *               }
     *           }
     *       }
     * ```
     * Building an individual reply for each call whether we should call;
     * ```
     * javascript:webapps.android.resolvePromise("$promiseId", $payload)
     * ```
     * Here: promiseId payloadString
     * Result for a `getDeviceId()` call could look like:
     * ```
     * javascript:webapps.android.resolvePromise("c975fc227da4a00a019", { "deviceId" : "25F1FE7AD7B31E5A1EE7A4F2033E60F3B79708BACCF7A83A3A341284FE41FC1F"} )
     * ```
     * The JS I/O can be inspected with the devtools: https://developers.google.com/web/tools/chrome-devtools
     */
    fun replyJSBridgeWithPayload(promiseId: String, jsonResponse: String) {
        // promiseId is wrapped in double quotes, so it must not contain one. jsonResponse is
        // inserted unquoted as a JavaScript expression, so it must already be valid JSON, e.g.
        // {"successful":false}.
        val js =
            "javascript:webapps.android.resolvePromise(\"$promiseId\", $jsonResponse)"

        val webView = requireView().findViewById<WebView>(R.id.webView)

        webView?.post {
            val wv = requireView().findViewById<WebView>(R.id.webView)
            wv?.loadUrl(js)
        }
    }

    fun clearChromeCastList() {
        if (podcastListForCast.isNotEmpty()) {
            podcastListForCast.clear()
        }
    }

    /**
     * Error and none count as paused, as do stopped and paused.
     */
    private fun isAudioPaused(state: Int): Boolean {
        return listOf(
                PlaybackStateCompat.STATE_STOPPED,
                PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_NONE,
                PlaybackStateCompat.STATE_ERROR).contains(state)
    }

    /**
     * Updates the play buttons only when the playback state changes. A repeated state returns
     * early and leaves previousPlaybackState untouched.
     */
    private fun renderPlayButtonState(nowPlayingMediaMetadata: PlaybackStateCompat?) {
        Timber.d("renderPlayButtonState: playbackState.state ${nowPlayingMediaMetadata?.state}")
        Timber.d("renderPlayButtonState: previousPlaybackState?.state  ${previousPlaybackState?.state}")

        if (nowPlayingMediaMetadata != null && nowPlayingMediaMetadata.state == PlaybackStateCompat.STATE_ERROR) {
            val errorMessage = nowPlayingMediaMetadata.errorMessage
            Timber.d("renderPlayButtonState: errorCode ${nowPlayingMediaMetadata.errorCode}")
            Timber.d("renderPlayButtonState: errorMsg $errorMessage")
        }

        // On the first state seen, the buttons jump straight to a fixed frame instead of playing a
        // transition. Only buffering or connecting starts the start-playing animation.
        if (previousPlaybackState == null) {
            // A null state matches no branch here, so previousPlaybackState stays null and the
            // next call is again treated as the first.
            when (nowPlayingMediaMetadata?.state) {
                PlaybackStateCompat.STATE_BUFFERING,
                PlaybackStateCompat.STATE_CONNECTING -> {
                    Timber.d("renderPlayButtonState: connecting or buffering, no prev state,  animateStartPlaying")
                    animateStartPlaying()
                }
                PlaybackStateCompat.STATE_PLAYING -> {
                    Timber.d("renderPlayButtonState 1")
                    requireView().findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.playButton).progress = 0.8f
                    // The mini player button may be absent from the layout, hence the safe calls.
                    requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.pauseAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.progress = 0.8f
                }
                PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_STOPPED,
                PlaybackStateCompat.STATE_ERROR,
                PlaybackStateCompat.STATE_NONE -> {
                    Timber.d("renderPlayButtonState 2")
                    startPlayingAnimatorSet.cancel()
                    requireView().findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.playButton).progress = 1f
                    requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.pauseAnimation()
                    requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.progress = 1f

                    Timber.d("renderPlayButtonState 2: stopShowingArtistImages call")
                    stopShowingArtistImages()
                }
            }
        } else if (previousPlaybackState?.state != nowPlayingMediaMetadata?.state) {
            // A change to a null state matches no branch but is still recorded below, so the
            // following call takes the first-state path again.
            when (nowPlayingMediaMetadata?.state) {
                // Coming from paused, none or error, buffering and connecting leave the button as
                // it is.
                PlaybackStateCompat.STATE_BUFFERING,
                PlaybackStateCompat.STATE_CONNECTING -> {
                    // Only animate button if previous state was "STATE_STOPPED" or "STATE_PLAYING"
                    if (previousPlaybackState?.state == PlaybackStateCompat.STATE_STOPPED) {
                        Timber.d("renderPlayButtonState: stop, playing -> connecting or buffering, animateStartPlaying")
                        animateStartPlaying()
                    }
                    else if (previousPlaybackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                        Timber.d("renderPlayButtonState: stop, playing -> connecting or buffering, animateStartPlaying")
                        animateStartPlaying()
                    }
                }
                PlaybackStateCompat.STATE_PLAYING -> {
                    Timber.d("renderPlayButtonState 4")
                    animateBufferingFinished()
                }
                PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_STOPPED,
                PlaybackStateCompat.STATE_ERROR,
                PlaybackStateCompat.STATE_NONE -> {
                    Timber.d("renderPlayButtonState 3")


                    Timber.d("renderPlayButtonState 3: stopShowingArtistImages call")
                    stopShowingArtistImages()

                    // The running start animation is cancelled first so it does not run alongside
                    // the pause animation.
                    startPlayingAnimatorSet.cancel()
                    animatePause()
                }
            }
        } else {
            // same state as before: keep the previous state object
            return
        }
        // Recorded only after a real change, because the comparisons above rely on the last
        // differing state.
        previousPlaybackState = nowPlayingMediaMetadata
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Timber.d ("LifeCycle :: onSaveInstanceState = ${outState.size()}")
        // save webview history state
        val webViewHistory = Bundle()
        requireView().findViewById<WebView>(R.id.webView).saveState(webViewHistory)
        // The WebView history goes to the view model, not to outState, so it lasts only as long as
        // that view model.
        playerFragmentViewModel.saveWebViewHistory(webViewHistory)
        outState.putBoolean("IS_IN_PODCAST_MODE", isInPodcastMode)
        outState.putBoolean("IS_IN_VIDEO_MODE", isInChromecastVideoMode)
        val fullScreenPlayer = requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)
        // Full-player mode is not held in a field and is read from the view's visibility at save
        // time.
        outState.putBoolean("IS_IN_FULLPLAYER_MODE", fullScreenPlayer.visibility == View.VISIBLE)
        outState.putBoolean("IS_STATUS_BAR_TEXT_BLACK", isStatusBarTextColorBlack)





        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // if app has been rotated, SavedInstance State is not null.
        if (savedInstanceState?.getBoolean("IS_IN_PODCAST_MODE") != null || savedInstanceState?.getBoolean("IS_IN_VIDEO_MODE") != null) {
            hasBeenRotated = true
        }
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Derives the thumbs and heart state for the current songMasterId and songId.
     */
    private fun renderLikeStateForSong() {
        val nowPlayingMediaId = songMasterId
        val action = nowPlayingMediaId?.let { VotingApi.getSavedVotingActionForSongMasterId(it) }

        Timber.d("renderLikeStateForSong: songMasterId $songMasterId action $action")

        // An unknown saved action leaves both thumbs as they were. No id or no saved vote clears
        // both.
        when (action) {
            "like" -> {
                isThumbsUpSelected = true
                isThumbsDownSelected = false
            }
            "dislike" -> {
                isThumbsUpSelected = false
                isThumbsDownSelected = true
            }
            null -> {
                isThumbsUpSelected = false
                isThumbsDownSelected = false
            }
            else -> {
                Timber.d("renderLikeStateForSong: songMasterId $songMasterId unknown action $action")
            }
        }

        renderThumbs()


        // The heart image is only changed when both ids are non-blank. Otherwise it keeps whatever
        // it showed before.
        if (!songMasterId.isNullOrBlank() && !songId.isNullOrBlank()) {

            // The fallbacks are never used after the blank check. They are needed because mutable
            // properties cannot be smart-cast to non-null.
            val isBookmarked = playerFragmentViewModel.isBookmarked(songId ?: "", songMasterId ?: "")



            if (isBookmarked) {
                requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_filled)
            } else {
                requireView().findViewById<ImageButton>(R.id.heartButton).setImageResource(R.drawable.ic_heart_outline)
            }
        }



        // While a cast session is connected, the tag is set to "outline" even when both ids are
        // present and the heart stayed filled.
        if (castManager.chromeCastState.value.isConnected) {
            if (songMasterId.isNullOrBlank() && songId.isNullOrBlank()) {
                requireView().findViewById<ImageButton>(R.id.heartButton)
                        .setImageResource(R.drawable.ic_heart_outline)
            }
            requireView().findViewById<ImageButton>(R.id.heartButton)
                    .tag = "outline"
        }
    }

}
