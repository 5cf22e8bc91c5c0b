package de.garmemex.hitradioffh.player

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.beust.klaxon.json
import com.mikhaellopez.ratebottomsheet.RateBottomSheet
import com.mikhaellopez.ratebottomsheet.RateBottomSheetManager
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.Podcast
import de.garmemex.hitradioffh.chromecast.isAvailable
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.chromecast.isNotAvailable
import de.garmemex.hitradioffh.chromecast.isNotConnected
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.misc.OnBackPressed
import de.garmemex.hitradioffh.utils.createPodcastFromJson
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * Hosts the player WebView and acts as the native side of its JavaScript bridge. It also serves as
 * the audio, picture and video capture callback and handles back presses.
 */
class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback, PictureCaptureCallback,
    VideoCaptureCallback {
    private lateinit var tabMenuCallback: TabMenuCallback
    private lateinit var miscCallbacks: MiscCallbacks


    /**
     * Holds the WebView's pending geolocation answer while the runtime permission dialog is open.
     * It is invoked with the user's choice once the result for request code 205 arrives.
     */
    private var geolocationPermissionCallback: ((Boolean) -> Unit)? = null

    /**
     * Last keyboard state that was reported. The layout listener only notifies when a pass flips
     * this value.
     */
    private var isKeyboardShowing = false

    /**
     * Guards addJavascriptInterface so the bridge is registered at most once per fragment
     * instance, even when initWebView runs again.
     */
    private var webviewInitDone = false
    internal var videoCastJson : JSONObject? = null
    private var playFromCastBridge = false
    private val podcastListForCast: MutableList<Podcast> = ArrayList()
    private var stationPlayForCast = ""
    private var url = ""


    /**
     * Thresholds come from preferences, with defaults of 7 install days, 20 launches and a remind
     * interval of 5. monitor() runs before the show check so the current launch is counted.
     */
    private fun showRateSheetIfRequired(sharedPrefs: SharedPreferences )
    {
        val rateInstallDays = sharedPrefs.getInt("apprating_install_days", 7)
        val rateLaunchTimes = sharedPrefs.getInt("apprating_launch_times", 20)
        val rateRemindInterval = sharedPrefs.getInt("apprating_remind_interval", 5)

        RateBottomSheetManager(requireActivity())
            .setInstallDays(rateInstallDays)
            .setLaunchTimes(rateLaunchTimes)
            .setRemindInterval(rateRemindInterval)
            .monitor()

        // Show a dialog if meets conditions
        RateBottomSheet.showRateBottomSheetIfMeetsConditions(requireActivity() as AppCompatActivity)
    }


    /**
     * Needs the fragment's view to exist, because every step goes through requireView().
     */
    private fun initWebView() {

        PreferenceManager.getDefaultSharedPreferences(requireContext())
        requireView().findViewById<ConstraintLayout>(R.id.webViewLayout).isNestedScrollingEnabled = false
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled  = true
        requireView().findViewById<WebView>(R.id.webView).settings.textZoom           = 100
        // Blocks HTTP subresources on HTTPS pages.
        requireView().findViewById<WebView>(R.id.webView).settings.mixedContentMode  = WebSettings.MIXED_CONTENT_NEVER_ALLOW


        // Runs on every layout pass of the view tree, so the work here stays small and
        // change-driven.
        requireView().findViewById<WebView>(R.id.webView).viewTreeObserver.addOnGlobalLayoutListener {

            requireView().findViewById<WebView>(R.id.webView) ?: return@addOnGlobalLayoutListener

            // 1. Den sichtbaren Bereich des Fensters ermitteln
            val r = android.graphics.Rect()
            // r.bottom is the lowest visible pixel of the window. Anything between it and the root
            // view's height is covered.
            requireView().findViewById<WebView>(R.id.webView).getWindowVisibleDisplayFrame(r)

            // 2. Die tatsächliche Höhe des App-Fensters (Root View) messen
            val screenHeight = requireView().findViewById<WebView>(R.id.webView)?.rootView?.height ?: 0

            // 3. Den "unsichtbaren" Bereich berechnen
            // (Das ist meist die Höhe der Navigationsleiste ODER der Tastatur)
            val bottomInset = screenHeight - r.bottom


            // 4. PRÜFUNG: Navigationsleiste vs. Tastatur?
            //
            // Ein verdeckter Bereich über 15% der Höhe wird als Tastatur gewertet.

            if (bottomInset > (screenHeight * 0.15)) {
                // Es muss die TASTATUR sein!
                if (!isKeyboardShowing) {
                    // For example, a root height of 2000 and r.bottom of 1400 give an inset of
                    // 600. That is above the 300 threshold, so the keyboard counts as shown. A 130
                    // px navigation bar stays below the threshold.
                    isKeyboardShowing = true
                    // Fires only on transitions, not on every layout pass.
                    onKeyboardVisibilityChanged(isKeyboardShowing)
                }
            } else {
                // Es ist nur die NAVIGATIONSLEISTE (Gesten/Buttons).
                // Wir behandeln das so, als sei die Tastatur zu.
                if (isKeyboardShowing) {
                    isKeyboardShowing = false
                    onKeyboardVisibilityChanged(isKeyboardShowing)
                }
            }
        }
        val javaScriptInterface: ChromeCastCallBack = object : ChromeCastCallBack {
            // Answers the page's promise with "connected", "available" or "not_available". The
            // first matching branch wins. A state matching none of the checks sends no reply for
            // that promiseId.
            override fun getChromecastStatus(promiseId: String) {

                Timber.d("ChromecastState" + playerFragmentViewModel.chromeCastState.value)

                when {
                    playerFragmentViewModel.chromeCastState.value.isConnected()-> {
                        val chromecastStatus = json {
                            obj("chromecast" to "connected")
                        }
                        replyJSBridgeWithPayload(promiseId, chromecastStatus.toJsonString())
                    }
                    playerFragmentViewModel.chromeCastState.value.isAvailable() ||
                    playerFragmentViewModel.chromeCastState.value.isNotConnected() -> {
                        val chromecastStatus = json {
                            obj("chromecast" to "available")
                        }
                        replyJSBridgeWithPayload(promiseId, chromecastStatus.toJsonString())
                    }
                    playerFragmentViewModel.chromeCastState.value.isNotAvailable() -> {
                        val chromecastStatus = json {
                            obj("chromecast" to "not_available")
                        }
                        replyJSBridgeWithPayload(promiseId, chromecastStatus.toJsonString())
                    }
                    else -> {}
                }
            }

            // When cast is unavailable the request is dropped. When a device is available but not
            // connected, the request is stored and handed to playChromeCastUpdate. When connected,
            // it is played at once.
            override fun playChromeCast(data: JSONObject) {

                when {
                    playerFragmentViewModel.chromeCastState.value.isNotAvailable() -> {
                        // Chromecast nicht verfügbar -> nichts tun
                        return
                    }
                    playerFragmentViewModel.chromeCastState.value.isNotConnected() ||
                    playerFragmentViewModel.chromeCastState.value.isAvailable() -> {
                        // Marks that the stored request came from the bridge rather than from the
                        // native UI.
                        this@PlayerFragment.playFromCastBridge = true
                        when {
                            // Only one payload kind is handled per call. "playlist" takes
                            // precedence over "webradio", and anything else is kept whole as a
                            // video request.
                            data.has("playlist") -> {
                                val videoArray = data.getJSONArray("playlist")
                                for ( i in 0 until videoArray.length()) {
                                    val jsonObject = videoArray.getJSONObject(i)
                                        podcastListForCast.add(createPodcastFromJson(jsonObject, context = requireContext()))
                                }
                            }
                            data.has("webradio") -> {
                                val radio = data.optString("webradio")
                                // A blank "webradio" value leaves the previously stored station
                                // unchanged.
                                if (radio.isNotBlank()) {
                                    stationPlayForCast = radio
                                }
                            }
                            else -> {
                                videoCastJson = data
                            }
                        }
                        // The update is dispatched through uiScope instead of running in the
                        // bridge call.
                        uiScope.launch {
                            playChromeCastUpdate(this@PlayerFragment)
                        }
                    }
                    playerFragmentViewModel.chromeCastState.value.isConnected() -> {

                        when {
                            data.has("playlist") -> {
                                val videoArray = data.getJSONArray("playlist")
                                for ( i in 0 until videoArray.length()) {
                                    val jsonObject = videoArray.getJSONObject(i)
                                    podcastListForCast.add(createPodcastFromJson(jsonObject, context = requireContext()))
                                }
                                (activity as? MainHostActivity)?.playerCallback?.playerPlaylist(podcastListForCast)
                            }
                            data.has("webradio") -> {
                                val radio = data.optString("webradio")
                                if (radio.isNotBlank()) {
                                    stationPlayForCast = radio
                                }
                                (activity as? MainHostActivity)?.playerCallback?.playStation(stationPlayForCast)
                            }
                            else -> {
                               // Payloads that are neither playlist nor webradio go to the
                               // fallback with the raw JSON.
                               uiScope.launch {
                                   playChromeCastFallback(this@PlayerFragment, data)
                               }
                            }

                        }
                    }
                }
            }
        }


        val alarmClockCallback: AlarmClockCallback =
            object : AlarmClockCallback {
                override fun getAlarmClocks(promiseId: String) {
                    // The view model answers the page later, using the same promiseId.
                    playerFragmentViewModel.onJSGetAlerts(promiseId)
                }
            }

        val autoModeCallback: AutoModeCallback =
            object : AutoModeCallback {
                override fun showCarMode() {
                    uiScope.launch {
                        autoModeShowCarMode(this@PlayerFragment)
                    }
                }
            }

        val webViewCallback: WebViewCallback =
            object : WebViewCallback {
                override fun setCurrentUrl(url: String) {
                    uiScope.launch {
                        webViewSetCurrentUrl(this@PlayerFragment, url)
                    }
                }

                override fun startProgressIndicator() {
                    Timber.d("startProgressIndicator")
                    val webViewLayout = requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)
                    // View.post moves the visibility change onto the UI thread, since bridge
                    // callbacks may arrive on another thread.
                    webViewLayout?.post {
                        val webViewProgressView: ProgressBar? = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        webViewProgressView?.visibility = View.VISIBLE
                    }
                }

                override fun stopProgressIndicator() {
                    Timber.d("stopProgressIndicator")
                    val webViewLayout = requireView().findViewById<ConstraintLayout>(R.id.webViewLayout)
                    webViewLayout?.post {
                        val webViewProgressView: ProgressBar? = requireView().findViewById<ProgressBar>(R.id.webViewProgress)
                        webViewProgressView?.visibility = View.GONE
                    }
                }


            }
        when {
            // The bridge object is exposed to page scripts as window.androidJsBridge. WebView
            // makes an added interface visible to scripts from the next page load.
            activity is MainHostActivity && !webviewInitDone -> {
                val activityBridge = activity as MainHostActivity
                requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(
                    WebViewJavaScriptApi(
                        context = requireContext(),
                        mWebView = requireView().findViewById<WebView>(R.id.webView),
                        webViewCallback,
                        autoModeCallback,
                        miscFunctionsCallback = this,
                        playerCallBack = activityBridge.playerCallback,
                        alarmClockCallback,
                        pictureCaptureCallback = this,
                        videoCaptureCallback = this,
                        javaScriptInterface,
                        tabMenuCallback,
                        miscCallbacks
                    ),
                    "androidJsBridge"
                )
                webviewInitDone = true
                Timber.d("Webview Init Done")
            }
            else -> {
                Timber.d("Webview Init Not Done")
            }
        }

        // Unlike the bridge, the WebView client and chrome client are set on every call.
        setupWebViewClient()
        requireView().findViewById<WebView>(R.id.webView).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.content_bg))
        requireView().findViewById<WebView>(R.id.webView).setBackgroundResource(R.color.content_bg)

        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
                private var customView: View? = null
                private var customViewCallback: CustomViewCallback? = null
                private var fullscreenContainer: FullscreenHolder? = null
                private val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                // Consumes every touch, so taps on the fullscreen video never reach the views
                // underneath in the decor view.
                inner class FullscreenHolder : FrameLayout {
                    override fun onTouchEvent(evt: MotionEvent?): Boolean {
                        return true
                    }

                    constructor(ctx: Context) : super(ctx)

                    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs)

                    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(
                        ctx,
                        attrs,
                        defStyle
                    )
                }

                // Without fine location permission, the WebView's callback is parked and a runtime
                // request is made. Otherwise the origin is allowed directly. retain=false means
                // the origin is asked again on later requests.
                override fun onGeolocationPermissionsShowPrompt(
                    origin: String?,
                    callback: GeolocationPermissions.Callback?
                ) {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        geolocationPermissionCallback = { granted -> callback?.invoke(origin, granted, false) }
                        // From Android 12, fine location has to be requested together with coarse,
                        // because the user may grant only approximate location.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // 205 must match the request code checked where the permission result
                            // is handled.
                            requestPermissions(
                                arrayOf(
                                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                                ),
                                205
                            )
                        } else {
                            requestPermissions(
                                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                                205
                            )
                        }

                    } else {
                        callback?.invoke(
                            origin, true, false
                        )
                    }
                }

                override fun getDefaultVideoPoster(): Bitmap {
                    // A fresh ARGB_8888 bitmap is fully transparent, so it replaces WebView's
                    // default poster with a blank 10×10 image.
                    return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
                }

                override fun onShowCustomView(
                    view: View?,
                    callback: CustomViewCallback?
                ) { // Maximize the Video
                    Timber.d("onShowCustomView")
                    val decor = requireActivity().window.decorView as ViewGroup
                    // A second show request first tears down the existing container and notifies
                    // its callback, so at most one fullscreen view overlays the decor.
                    if (fullscreenContainer != null) {
                        decor.removeView(fullscreenContainer)
                        fullscreenContainer = null
                        customView = null
                        customViewCallback?.onCustomViewHidden()
                        customViewCallback = null
                    }
                    fullscreenContainer = FullscreenHolder(requireActivity())
                    fullscreenContainer!!.setBackgroundColor(
                        ContextCompat.getColor(
                            this@PlayerFragment.requireContext(),
                            android.R.color.black
                        )
                    )
                    fullscreenContainer!!.addView(view, COVER_SCREEN_PARAMS)
                    // Added to the activity's decor view so the video covers the whole window, not
                    // only this fragment's layout.
                    decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS)
                    customView = view
                    setFullscreen(enabled = true)
                    customViewCallback = callback
                }

                override fun onShowCustomView(
                    view: View?,
                    requestedOrientation: Int,
                    callback: CustomViewCallback?
                ) {
                    super.onShowCustomView(view, callback)
                }

                override fun onHideCustomView() { // Hide the Video
                    // Ignores hide requests when nothing is shown, so onCustomViewHidden is not
                    // sent twice.
                    if (customView == null) return
                    setFullscreen(enabled = false)
                    val decor = requireActivity().window.decorView as ViewGroup
                    decor.removeView(fullscreenContainer)
                    fullscreenContainer = null
                    customView = null
                    // Told after the container is removed, so the WebView can restore its inline
                    // player.
                    customViewCallback?.onCustomViewHidden()
                    customViewCallback = null
                }

                // Toggles only FLAG_FULLSCREEN and leaves other window flags intact. The change
                // applies when the attributes are written back.
                private fun setFullscreen(enabled: Boolean) {
                    val window: Window  = requireActivity().window
                    val winParams: WindowManager.LayoutParams = window.attributes
                    val bits: Int = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    if (enabled) {
                        winParams.flags = winParams.flags or bits
                    } else {
                        winParams.flags = winParams.flags and bits.inv()
                        // Clears any system UI flags left on the custom view when leaving
                        // fullscreen.
                        if (customView != null) customView!!.systemUiVisibility = 0
                    }
                    window.attributes = winParams
                }
            }
    }



}
