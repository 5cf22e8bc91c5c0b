package de.garmemex.hitradioffh.player

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.beust.klaxon.json
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.material.slider.Slider
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.Podcast
import de.garmemex.hitradioffh.chromecast.ChromeCastPlayerState
import de.garmemex.hitradioffh.chromecast.ChromeCastState
import de.garmemex.hitradioffh.chromecast.MessageFromCastMetaData
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackChromeCast
import de.garmemex.hitradioffh.tracking.trackPodcast
import de.garmemex.hitradioffh.tracking.trackWebradioStart
import de.garmemex.hitradioffh.tracking.trackWebradioStop
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback, VideoCaptureCallback {

    private var playFromCastBridge = false

    private val podcastListForCast = mutableListOf<Podcast>()
    private var stationPlayForCast = ""
    private val uiScope = CoroutineScope(Dispatchers.Main)

    private var isInChromecastVideoMode = false

    private fun observeChromeCastState(chromecastState: ChromeCastState?) {
        // Null states are ignored.
        if (chromecastState == null) return
        Timber.d("playerFragmentViewModel.chromeCastState$chromecastState")
        when (chromecastState) {
            ChromeCastState.CONNECTED -> {
                trackCast("connect")
                sendMessageToJSBridge("castDeviceConnected", MSG_JS_EVENT_CAST_DEVICE_CONNECTED)

                // Playback that was already running locally is handed over to the cast device,
                // unless the cast bridge asked for the connection.
                if (!playFromCastBridge && isPlaying()) {
                    playFromCast()
                } else if (playFromCastBridge) {
                    // The flag is cleared first, so only this one connect uses the content queued
                    // by the bridge. A queued podcast list wins over a queued station. With
                    // neither queued, the current cast playback is synced instead.
                    playFromCastBridge = false
                    if (podcastListForCast.isNotEmpty()) {
                        (activity as? MainHostActivity)?.playerCallback?.playerPlaylist(podcastListForCast)
                    } else if (stationPlayForCast.isNotEmpty()) {
                        (activity as? MainHostActivity)?.playerCallback?.playStation(stationPlayForCast)
                    } else {
                        uiScope.launch { castPlaybackSync(this@PlayerFragment) }
                    }
                }
            }

            ChromeCastState.DISCONNECTED -> {
                if (!isPlaying()) {
                    animatePause()
                }

                // Video mode is left on disconnect, so the local player does not stay in cast
                // video layout.
                if (this.isInChromecastVideoMode) {
                    playerFragmentViewModel.onLeaveVideoMode()
                }
                trackCast("disconnect")
                sendMessageToJSBridge("castDeviceDisconnected", MSG_JS_EVENT_CAST_DEVICE_DISCONNECTED)
                // Cast song metadata and the like state no longer apply once the device is gone.
                resetSongMetaAndLike()
            }

            ChromeCastState.AVAILABLE -> {
                Timber.d("CastDeviceAvailable")
                // The introductory overlay is shown only while the full-screen player is visible.
                if (requireView().findViewById<ConstraintLayout>(R.id.fullScreenPlayer)?.visibility == View.VISIBLE) {
                    showIntroductoryOverlay()
                }
                sendMessageToJSBridge("castDevicesAvailable", MSG_JS_EVENT_CAST_DEVICES_AVAILABLE)
            }

            ChromeCastState.NOT_AVAILABLE -> {
                Timber.d("CastDeviceNotAvailable")
                sendMessageToJSBridge("none", MSG_JS_EVENT_CAST_DEVICES_NOT_AVAILABLE)
            }

            else -> {}
        }
    }

    private fun observeChromeCastPlayerState(appPlayerState: ChromeCastPlayerState?) {
        Timber.d("chromeCastStateObserver $appPlayerState")

        // Player state updates are ignored unless a cast device is connected. Every accepted
        // update clears the song metadata and like state first.
        if (playerFragmentViewModel.chromeCastState.value.isConnected()) {

            resetSongMetaAndLike()

            when (appPlayerState?.state) {

                is PlayerState.IDLE -> {
                    animatePause()

                    showStationLogoInViewPager()
                }

                is PlayerState.PLAYING -> {
                    Timber.d("CastStatePlaying")
                    animateBufferingFinished()
                    trackChromeCastPlay()

                    // In video mode a PLAYING state re-requests the queue, so the player side gets
                    // the current queue.
                    checkVideoMode()
                }

                is PlayerState.BUFFERING -> {
                    Timber.d("CastStateBuffering")
                    stopShowingArtistImages(true)
                    animateStartPlaying()
                }

                is PlayerState.ERROR, is PlayerState.UNKNOWN -> {
                    animatePause()
                    showStationLogoInViewPager()
                }

                is PlayerState.PAUSED, is PlayerState.STOPPED -> {
                    animatePause()
                    trackChromeCastStop()
                    stopShowingArtistImages(true)
                    showStationLogoInViewPager()
                }
                else -> {
                }
            }
        }
    }

    /*
     * in cast-video mode -> publishQueue
     */
    private fun checkVideoMode() {
        if (this.isInChromecastVideoMode) {
            // If the activity has no media controller, no command is sent.
            MediaControllerCompat.getMediaController(requireActivity())?.sendCommand("publishQueue", Bundle.EMPTY, null)
        }
    }

    private fun observeCastMetadata(metadata: MessageFromCastMetaData) {
        showMetadataFromCast(metadata)
    }

    // forwards the volume to the cast device
    private fun observeCastVolume(volume: Double?) {
        val sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
        val rtffhCookie = sharedPreferences.getString("rtffh_cookie", "")
        // The token is URL-encoded before it goes into the message. A missing token stays null,
        // while a missing cookie becomes an empty string.
        val accessToken = sharedPreferences.getString("access_token", null)?.let { URLEncoder.encode(it, "UTF-8") }
        val listenerId = playerFragmentViewModel.listenerId
        // Only non-podcast messages carry the listener id. The rest of the payload is the same in
        // both branches.
        val volumeMessage = if (isInPodcastMode) {
            json {
                obj(
                    "function" to "volume",
                    "rtffhcookie" to rtffhCookie,
                    "access_token" to accessToken,
                    "data" to obj("volume" to volume)
                )
            }
        } else {
            json {
                obj(
                    "function" to "volume",
                    "rtffhcookie" to rtffhCookie,
                    "access_token" to accessToken,
                    "listener_id" to listenerId,
                    "data" to obj("volume" to volume)
                )
            }
        }
        playerFragmentViewModel.messageToCastDevice(volumeMessage.toJsonString())
    }

    private fun showStationLogoInViewPager() {
        // The station logo is shown only for station playback that is not in cast video mode.
        // Podcast and video covers are left untouched.
        if (!this.isInPodcastMode) {
            if (!this.isInChromecastVideoMode) {
                val currentStation = playerFragmentViewModel.viewState.value?.currentStation

                showCoverImageInViewPagerFromCast(null, null, currentStation?.logo.toString())
            }
        }
    }

    private var jsEventHandler: Handler? = null
    private fun sendMessageToJSBridge(message: String, handlerMessage: Int) {
        // When jsEventHandler is null, the message is still obtained but never sent.
        val msg = Message.obtain(jsEventHandler, handlerMessage, message)
        msg.obj = message
        jsEventHandler?.sendMessage(msg)
    }

    private fun trackCast(castEvent: String) {
        val app = activity?.application as App
        trackChromeCast(app.tracker, castEvent)
    }

    private fun trackChromeCastStop() {
        if (!isInPodcastMode) {
            playerFragmentViewModel.viewState.value?.currentStation?.name?.let {
                trackWebradioStop((activity?.application as App).tracker, it, "chromecast")
            }
        } else {
            val podcastEvent = playerFragmentViewModel.viewState.value?.podcastEvent
            val tracker = (activity?.application as App).tracker
            // The empty check guards the index lookup. Position is used as stored in the view
            // state.
            if (podcastEvent != null && podcastEvent.podcasts.isNotEmpty()) {
                val podcast = podcastEvent.podcasts[podcastEvent.position]
                trackPodcast(tracker, "stop", podcast.artist, podcast.title, "chromecast")
            }
        }
    }

    private fun trackChromeCastPlay() {
        if (!isInPodcastMode) {
            playerFragmentViewModel.viewState.value?.currentStation?.name?.let {
                trackWebradioStart((activity?.application as App).tracker, it, "chromecast")
            }
        } else {
            val podcastEvent = playerFragmentViewModel.viewState.value?.podcastEvent
            val tracker = (activity?.application as App).tracker
            if (podcastEvent != null && podcastEvent.podcasts.isNotEmpty()) {
                val podcast = podcastEvent.podcasts[podcastEvent.position]
                trackPodcast(tracker, "start", podcast.artist, podcast.title, "chromecast")
            }
        }
    }

    private var isInPodcastMode = false

    // seekbar in podcast is used for video scrubbing
    private fun initPodcastSeekBar() {
        requireView().findViewById<Slider>(R.id.podcastSeekBar)
            .addOnChangeListener { _, value, fromUser ->
                if (this.isInChromecastVideoMode) {

                    // only change on user interaction
                    if (fromUser) {
                        val videoEvent = playerFragmentViewModel.viewState.value?.videoEvent
                        if (videoEvent != null && videoEvent.video.isNotEmpty()) {
                            val duration = videoEvent.video[0].durationInSeconds
                            // The slider value is scaled so that 500 marks the end of the video.
                            // For example, value 250 with a 600 s duration gives 300 s. The result
                            // is clamped to the duration and then converted to milliseconds.
                            val newCurrentTime = (value * duration / 500F).toLong()
                            val seekTo =
                                if (newCurrentTime <= duration) {
                                    newCurrentTime * 1000
                                } else {
                                    (duration * 1000).toLong()
                                }
                            playerFragmentViewModel.seekToCast(seekTo)

                            // Splits the millisecond position into m:ss with the seconds
                            // zero-padded. For example, 125000 ms becomes "2:05". Minutes are not
                            // wrapped into hours.
                            val seconds = (seekTo / 1000) % 60
                            val minutes = ((seekTo / 1000) - seconds) / 60
                            val timeString = StringBuilder().append(minutes).append(":")
                                .append(if (seconds < 10) "0" else "")
                                .append(seconds)
                                .toString()

                            requireView().findViewById<TextView>(R.id.remainingTime)?.text = timeString.toString()
                        }
                    }
                }
            }

        requireView().findViewById<Slider>(R.id.podcastSeekBar).setLabelFormatter {
            var currentTimeString = ""
            if (this.isInChromecastVideoMode) {
                val videoEvent = playerFragmentViewModel.viewState.value?.videoEvent
                if (videoEvent != null && videoEvent.video.isNotEmpty()) {
                    val duration = videoEvent.video[0].durationInSeconds
                    // Uses the same 500-based scaling and clamping as the change listener, so the
                    // label matches the position that is sent to the cast device.
                    val newCurrentTime = ((it * duration) / 500F).toLong()
                    val seekTo =
                        if (newCurrentTime <= duration) {
                            newCurrentTime * 1000
                        } else {
                            (duration * 1000).toLong()
                        }

                    val seconds = (seekTo / 1000) % 60
                    val minutes = ((seekTo / 1000) - seconds) / 60
                    currentTimeString = StringBuilder().append(minutes).append(":")
                        .append(if (seconds < 10) "0" else "")
                        .append(seconds)
                        .toString()
                }
            }
            // The label stays empty outside cast video mode or when no video is loaded.
            return@setLabelFormatter currentTimeString
        }
    }

    private var publisherInterstitialAd: AdManagerInterstitialAd? = null
    private fun initInterstitialAd() {

        // Get interstitial ad unit ID from settings
        val adUnitId =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("interstitials.inapp_zone", "")
        Timber.d("adUnitId: $adUnitId")

        // A blank or missing ad unit id skips the load entirely, so no ad request is made.
        if (adUnitId.isNullOrBlank()) {
            Timber.d("showInterstitial: adUnitId is empty or null, skipping interstitial")
            return
        }

        val publisherAdRequest = AdManagerAdRequest.Builder().build()
        Timber.d("showInterstitial: publisherAdRequest $publisherAdRequest")
        AdManagerInterstitialAd.load(
            requireContext(),
            adUnitId,
            publisherAdRequest,
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A failed load clears any ad kept from an earlier load.
                    publisherInterstitialAd = null
                    Timber.e("domain: ${loadAdError.domain}, code: ${loadAdError.code}, message: ${loadAdError.message}")
                }

                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    publisherInterstitialAd = interstitialAd
                }
            }
        )
    }

}
