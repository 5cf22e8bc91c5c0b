package de.garmemex.hitradioffh.player

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.car.app.connection.CarConnection
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.mediarouter.app.MediaRouteButton
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.cast.framework.IntroductoryOverlay
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.menu.api.TabItem
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.tracking.trackInterstitialInApp
import java.util.Date
import kotlinx.coroutines.Job
import timber.log.Timber
import kotlin.math.roundToInt

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback,
    PictureCaptureCallback, VideoCaptureCallback {

    private val handler = Handler(Looper.getMainLooper())

    private var delayedCoverDisplayJob: Job? = null
    private var fadeOutVotingNotificationJob: Job? = null

    private var publisherInterstitialAd: AdManagerInterstitialAd? = null

    internal fun showInterstitial() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        // Defaults to 0 when no interstitial has been shown yet, so the capping check passes on
        // the first call.
        val lastInterstitialTime = sharedPref.getLong("last_interstitial_inapp_ms_since_epoch", 0)
        // Preference values are in seconds and multiplied by 1000 to get milliseconds. The default
        // 60 * 60 gives 3,600 s, or 3,600,000 ms, so one hour must pass between interstitials.
        val interstitialCappingInSec = 1000 * sharedPref.getLong("interstitials.inapp_capping_in_sec", 60 * 60)
        // Defaults to 0 when unset, so the start delay check passes at once.
        val appStartTimeMsSinceEpoch = sharedPref.getLong("app_start_ms_since_epoch", 0)
        val delayInterstitialInSec = 1000 * sharedPref.getLong("interstitials.inapp_delay_in_sec", 60 * 60)
        val currentTime = Date().time
        // Both windows must have elapsed. Example with defaults: app start at T needs now >= T +
        // 3,600,000 ms, and last show at L needs now >= L + 3,600,000 ms.
        if (
            (appStartTimeMsSinceEpoch + delayInterstitialInSec <= currentTime) && // interstitials are appropriately delayed
            (currentTime >= lastInterstitialTime + interstitialCappingInSec) // interstitials are appropriately capped
        ) {
            if (publisherInterstitialAd != null) {
                // The callback is attached before show() so that the show, dismiss and fail events
                // reach it.
                publisherInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Timber.d("Ad was dismissed")
                        publisherInterstitialAd = null
                        if (url.isNotBlank()) {
                            playerFragmentViewModel.onChangeWebView(url)
                        }
                        // Clearing the pending url after handing it over keeps a later dismissal
                        // from loading it again.
                        url = ""
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        Timber.d("Ad failed")
                        // The reference is dropped without storing a show time, so a failed show
                        // does not start the capping window.
                        publisherInterstitialAd = null
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        Timber.d("Ad showed")
                        publisherInterstitialAd = null
                        val editor = sharedPref.edit()
                        val currentTime = Date().time
                        editor.putLong("last_interstitial_inapp_ms_since_epoch", currentTime)
                        // commit() writes synchronously, so the capping timestamp is stored before
                        // any later showInterstitial() reads it.
                        editor.commit()
                        val tracker = (activity?.application as App).tracker
                        val inAppZone = sharedPref.getString("interstitials.inapp_zone", null)
                        // Tracking is skipped when no tracker exists or no in-app zone is
                        // configured.
                        if (tracker != null && inAppZone != null) {
                            tracker.trackInterstitialInApp(inAppZone)
                        }
                    }
                }
            } else {
                Timber.d("showInterstitial: The interstitial wasn't loaded yet.")
            }
            // Null-safe: this does nothing when no ad is loaded or a callback has already cleared
            // the reference.
            publisherInterstitialAd?.show(requireActivity())
        } else {
            Timber.d("Capping or delay prevented in app interstitial")
        }
    }

    private lateinit var votedEventReceiver: BroadcastReceiver

    private var prerollRemainingSecondsObserver: Observer<Int> = Observer { }
    private var animator: ValueAnimator? = null
    private var animatorSet: AnimatorSet? = null
    private var jsEventHandler: Handler? = null
    private var mediaBrowser: MediaBrowserCompat? = null
    private var recorder: MediaRecorder? = null
    private val mediaControllerCallback = object : MediaControllerCompat.Callback() {}
    private var pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {}

    override fun onPause() {
        super.onPause()
        Timber.d("LifeCycle :: onPause")
        Timber.d("AndroidAuto :: PlayerFragment - onPause")
        // Pending JS event messages are dropped so none are handled while the fragment is paused.
        jsEventHandler?.removeCallbacksAndMessages(null) // remove JS event callbacks
        playerFragmentViewModel.removePlayerEventListener() // remove player position/status event callbacks
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(votedEventReceiver)
        requireView().findViewById<LottieAnimationView>(R.id.playButton).pauseAnimation()
        // The mini player button is looked up null-safely because the layout may lack it. The main
        // play button is assumed present.
        requireView().findViewById<LottieAnimationView>(R.id.miniPlayerPlayButton)?.pauseAnimation()
        Timber.d("onPause calls stopShowingArtistImages")
        playerFragmentViewModel.getPrerollCountdownSeconds().removeObserver(prerollRemainingSecondsObserver)
        Timber.d("onPause: hideAdsWizzAd")
        delayedCoverDisplayJob?.cancel()
        hideAdsWizzAd()
        hideMiniPlayerVotingNotification()
        hideFullPlayerVotingNotification()
        animator?.pause()
        animatorSet?.pause()
        fadeOutVotingNotificationJob?.cancel()
        unregisterViewModelObserver()
        val controllerCompat =  MediaControllerCompat.getMediaController(requireActivity())
        controllerCompat?.unregisterCallback(mediaControllerCallback)
        mediaBrowser?.disconnect()
        onStopSleepTimer()
        (requireView().findViewById<ViewPager2>(R.id.viewPager)).unregisterOnPageChangeCallback(pageChangeCallback)
    }

    private val carConnectionObserver: Observer<Int> = Observer { }
    private var carConnection: CarConnection? = null

    override fun onDetach() {
        super.onDetach()
        Timber.d("LifeCycle :: onDetach")
        Timber.d("onDetach")
        // The WebView is only destroyed while the fragment still has a view to look it up in.
        if (view?.findViewById<WebView>(R.id.webView) != null) {
            (view?.findViewById<WebView>(R.id.webView))?.destroy()
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.d("AndroidAuto :: PlayerFragment - onStop")
        Timber.d("LifeCycle :: onStop")
        jsEventHandler?.removeCallbacksAndMessages(null) // remove JS event callbacks
        hideAdsWizzAd()
        // stop() must come before release(). Nulling the field afterwards keeps a later onStop
        // from stopping or releasing the same recorder twice.
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
    }

    override fun onDestroy() {
        Timber.d("LifeCycle :: onDestroy")
        carConnection?.type?.removeObserver(carConnectionObserver)
        carConnection = null
        // Removes every pending post on the main-thread handler so none runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        jsEventHandler?.removeCallbacksAndMessages(null)
        jsEventHandler = null
        (view?.findViewById<WebView>(R.id.webView))?.destroy()
        tabMenuViewIds.clear()
        tabMenuItems = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        Timber.d("LifeCycle :: onDestroyView")
        Timber.d("onDestroyView")
        super.onDestroyView()
    }

    /**
     * Converts DP to pixel using the system display density.
     *
     * @param dp The value in dp to convert to pixel.
     * @return Returns the value in dp as pixel.
     */
    fun convertDpToPixel(dp: Int): Int {
        val resources = Resources.getSystem()
        val metrics = resources.displayMetrics
        // densityDpi / 160 is the scale factor. Example: 24 dp at 480 dpi gives 24 * 3 = 72 px,
        // and at 420 dpi gives 24 * 2.625 = 63 px. System resources are used, so this does not
        // depend on the fragment being attached.
        val px = (dp * (metrics.densityDpi / 160f)).roundToInt()
        return px
    }

    fun doOnTransitionStarted() {

    }

    private var mIntroductoryOverlay: IntroductoryOverlay? = null
    private fun showIntroductoryOverlay() {
        if (mIntroductoryOverlay != null) {
            // Removes any overlay still on screen before a new one may be built.
            mIntroductoryOverlay?.remove()
        }
        val preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
        // This flag keeps the overlay to a single showing per installation, in addition to
        // setSingleTime().
        if (preferences.getBoolean("chrome_cast_intro_layout", false)) {
            return // we don't want to show the intro layout again for media routing when we've shown it already once
        }

        val mediaRouteButton: MediaRouteButton? = requireView().findViewById(R.id.media_route_button)
        // The overlay is only anchored to a button that exists and is visible.
        if ((mediaRouteButton != null) && (mediaRouteButton.visibility == View.VISIBLE)) {
            // Building is deferred to a later turn of the current thread's message loop instead of
            // running inline.
            Handler().post {
                mIntroductoryOverlay = IntroductoryOverlay.Builder(requireActivity(), mediaRouteButton)
                    .setTitleText(R.string.introductory_overlay_text)
                    .setSingleTime()
                    .setOverlayColor(R.color.chrome_cast_color)
                    .setOnOverlayDismissedListener(object : IntroductoryOverlay.OnOverlayDismissedListener {
                        override fun onOverlayDismissed() {
                            mIntroductoryOverlay = null
                        }
                    }).build()

                mIntroductoryOverlay?.let {
                    it.show()
                    // now mark the intro layout as shown
                    preferences.edit().putBoolean("chrome_cast_intro_layout", true).apply()
                    // adjust text color
                    val tempVar = mIntroductoryOverlay
                    // Text and highlight tinting is only applied when the overlay object is itself
                    // a ViewGroup. Otherwise it is shown with default colours.
                    if (tempVar is ViewGroup) {
                        val introLayout = tempVar
                        val helpTextView = introLayout.findViewById<TextView>(R.id.cast_featurehighlight_help_text_header_view)
                        helpTextView?.setTextColor( introLayout.resources.getColor(R.color.chrome_cast_color_3, null) )
                        val featureHighlightView = introLayout.findViewById<View>(R.id.cast_featurehighlight_view)
                        try {
                            // tint the inner zone drawable and its paints of the highlight view via reflection
                            val field = featureHighlightView::class.java.declaredFields
                            for (dfield in field) {
                                val dfieldType = dfield.type
                                // Fields are matched by type name because the inner drawable's
                                // class is not public API. If no field matches, nothing is tinted.
                                if (dfieldType.toString().contains("InnerZoneDrawable", ignoreCase = true)) {
                                    dfield.isAccessible = true
                                    val `object` = dfield.get(featureHighlightView)!!
                                    (`object` as Drawable).colorFilter = PorterDuffColorFilter(
                                        featureHighlightView.resources.getColor(R.color.chrome_cast_color_2, null)
                                        , PorterDuff.Mode.SRC_IN)
                                    // Every Paint field of the inner drawable gets the same colour
                                    // filter, not just the first one found.
                                    for (dfield in `object`::class.java.declaredFields) {
                                        if (dfield.type == Paint::class.java) {
                                            dfield.isAccessible = true
                                            val paint = dfield.get(`object`)!!
                                            (paint as Paint).colorFilter = PorterDuffColorFilter(
                                                featureHighlightView.resources.getColor(R.color.chrome_cast_color_1, null)
                                                , PorterDuff.Mode.SRC_IN
                                            )
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any reflection failure is only logged. The overlay stays shown, and
                            // the shown flag has already been stored.
                            Timber.w(e)
                        }
                    }
                }
            }
        }
    }

    companion object {
        // animation loop for playButton starts in millis
        val PLAY_BUTTON_ANIMATION_LOOP_IN_MS: Long = 7500 - 15

        // tag of energy saver warning dialog fragment
        val TAG_ENERGY_SAVER_WARNING_DIALOG_FRAGMENT = "energySaverWarningDialogFragment"

        // message types for JS event handler
        val MSG_JS_EVENT_PLAYER_STATUS = 42
        /**
         * These values are handler message codes and must stay distinct from one another and from
         * codes in the sequence 42–47.
         */
        val MSG_JS_EVENT_PLAYER_POSITION = 43
        val MSG_JS_EVENT_CAST_DEVICE_CONNECTED = 44
        val MSG_JS_EVENT_CAST_DEVICE_DISCONNECTED = 45
        val MSG_JS_EVENT_CAST_DEVICES_AVAILABLE = 46
        val MSG_JS_EVENT_CAST_DEVICES_NOT_AVAILABLE = 47
    }

    /**
     * Tab Navigation
     */
    internal var tabMenuItems: MutableList<TabItem>? = null
    internal val tabMenuViewIds: MutableMap<String, Int> = mutableMapOf()

    /**
     * Listener interface for receiving player events
     */
    interface PlayerEventListener {
        /**
         * Called when player has played to time position
         */
        fun onPlayerPositionEvent()

        /**
         * Called when player status was changed
         * @param eventType Event what has changed
         */
        fun onPlayerStatusEvent(eventType: String)

        // Event types are passed as plain strings, so listeners compare against these exact
        // values.
        companion object {
            /** Player has begun playing. */
            const val EVENT_TYPE_START: String = "start"

            /** Player has changed the media item. */
            const val EVENT_TYPE_CHANGED: String = "changed"

            /** The position was changed. */
            const val EVENT_TYPE_SCRUB: String = "scrub"

            /** The player has stopped playing the media item. */
            const val EVENT_TYPE_STOP: String = "stop"

            /** The skip forward button has been pressed. */
            const val EVENT_TYPE_SKIP_FWD: String = "skipForward"

            /** The skip backward button has been pressed. */
            const val EVENT_TYPE_SKIP_BWD: String = "skipBackward"

            /** The swipe forward gesture has occurred. */
            const val EVENT_TYPE_SWIPE_FWD: String = "swipeForward"

            /** The swipe backward gesture has occurred. */
            const val EVENT_TYPE_SWIPE_BWD: String = "swipeBackward"
        }
    }

    /**
     * Internal enum to select notification
     */
    internal enum class VotingNotificationKind {
        LIKE, DISLIKE, INFO, BOOKMARK_ADD, BOOKMARK_REMOVE
    }
}
