/*
 * Each @JavascriptInterface method can be called from the page's JavaScript and forwards to one of
 * the callbacks passed to the constructor. Such calls arrive on a WebView background thread, not
 * the main thread. For that reason playStation and playerPlaylist post their work to the WebView's
 * UI thread before calling PlayerCallBack; all other calls go straight to their callback. JSON
 * strings from the page are parsed here, into a Podcast list or a JSONObject, before being handed
 * on.
 */
package de.garmemex.hitradioffh.player

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView

import de.garmemex.hitradioffh.utils.createPodcastFromJson

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

/**
 * The JavaScript bridge of the player's web view, known to the page as window.androidJsBridge.
 * Each method hands the call to the callback that serves it; the page gets answers through its
 * promise ids.
 */
class WebViewJavaScriptApi(
    private val context: Context,
    private val mWebView: WebView,
    private val webViewCallback: WebViewCallback,
    private val autoModeCallback: AutoModeCallback,
    private val miscFunctionsCallback: AudioRecordingCallback,
    private val playerCallBack: PlayerCallBack?,
    private val alarmClockCallback: AlarmClockCallback,
    private val pictureCaptureCallback: PictureCaptureCallback,
    private val videoCaptureCallback: VideoCaptureCallback,
    private val chromeCastCallBack: ChromeCastCallBack,
    private val tabMenuCallback: TabMenuCallback,
    private val miscCallbacks: MiscCallbacks
) {
    /**
     * Only methods carrying this annotation are visible to the page's JavaScript.
     */
    @JavascriptInterface
    fun setCurrentUrl(url: String) = webViewCallback.setCurrentUrl(url)

    @JavascriptInterface
    fun startProgressIndicator() = webViewCallback.startProgressIndicator()

    @JavascriptInterface
    fun stopProgressIndicator() = webViewCallback.stopProgressIndicator()

    @JavascriptInterface
    fun showCarMode() = autoModeCallback.showCarMode()

    @JavascriptInterface
    fun startAudioRecording(promiseId: String) = miscFunctionsCallback.startAudioRecording(promiseId)

    @JavascriptInterface
    fun stopAudioRecording(promiseId: String) = miscFunctionsCallback.stopAudioRecording(promiseId)

    @JavascriptInterface
    fun removeAudioRecording(promiseId: String) = miscFunctionsCallback.removeAudioRecording(promiseId)

    @JavascriptInterface
    fun choosePicture(promiseId: String) = pictureCaptureCallback.choosePicture(promiseId)

    @JavascriptInterface
    fun removePicture(promiseId: String) = pictureCaptureCallback.removePicture(promiseId)

    @JavascriptInterface
    fun chooseVideo(promiseId: String) = videoCaptureCallback.chooseVideo(promiseId)

    @JavascriptInterface
    fun removeVideo(promiseId: String) = videoCaptureCallback.removeVideo(promiseId)

    @JavascriptInterface
    fun getAlarmClocks(promiseId: String) = alarmClockCallback.getAlarmClocks(promiseId)

    /** Plays the station with this key. */
    @JavascriptInterface
    fun playStation(stationKey: String) {
        // When playerCallBack is null, the posted request does nothing.
        mWebView.post { playerCallBack?.playStation(stationKey) }
    }

    /** Plays a podcast list: a JSON array of podcast objects (see createPodcastFromJson). */
    @JavascriptInterface
    fun playerPlaylist(playlistJson: String) {
        // Parsed on the bridge thread before posting: malformed JSON throws JSONException here,
        // and an empty array gives an empty podcast list.
        val array = JSONArray(playlistJson)
        val podcasts = (0 until array.length()).map { createPodcastFromJson(array.getJSONObject(it), context) }
        mWebView.post { playerCallBack?.playerPlaylist(podcasts) }
    }

    @JavascriptInterface
    fun getChromecastStatus(promiseId: String) = chromeCastCallBack.getChromecastStatus(promiseId)

    @JavascriptInterface
    fun playChromeCast(dataJson: String) {
        Timber.d("playChromeCast $dataJson")
        // JSONObject throws on invalid JSON before the callback is reached.
        chromeCastCallBack.playChromeCast(JSONObject(dataJson))
    }

    @JavascriptInterface
    fun setActiveTabItem(tabKey: String) = tabMenuCallback.setActiveTabItem(tabKey)

    @JavascriptInterface
    fun setTabItemBadge(tabKey: String, showBadge: Boolean) = tabMenuCallback.setTabItemBadge(tabKey, showBadge)

    @JavascriptInterface
    fun showOverlay(overlayType: String) = miscCallbacks.showOverlay(overlayType)

    /**
     * The value is returned to the page synchronously and reaches JavaScript as a number.
     */
    @JavascriptInterface
    fun getSafeAreaInsetTop(): Float = miscCallbacks.getSafeAreaInsetTop()

    @JavascriptInterface
    fun openDrawer() = miscCallbacks.openDrawer()

    /**
     * Forwards to the callback's closerDrawer.
     */
    @JavascriptInterface
    fun closeDrawer() = miscCallbacks.closerDrawer()

    /**
     * The boolean is returned to the page synchronously.
     */
    @JavascriptInterface
    fun isDrawerOpen(): Boolean = miscCallbacks.isDrawerOpen()

    @JavascriptInterface
    fun homeButton() = miscCallbacks.homeButton()

    @JavascriptInterface
    fun setStatusBarTextColor(color: String) = miscCallbacks.setStatusBarTextColor(color)
}
