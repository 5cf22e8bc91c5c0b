package de.garmemex.hitradioffh.player

import de.garmemex.hitradioffh.audio.repository.Podcast

import org.json.JSONObject

// What the web page of the player asks the app for through WebViewJavaScriptApi. Calls that
// answer take the page's promise id and resolve it later with
// webapps.android.resolvePromise(promiseId, payload).

interface AudioRecordingCallback {
    fun startAudioRecording(promiseId: String)
    fun stopAudioRecording(promiseId: String)
    fun removeAudioRecording(promiseId: String)
}

interface PictureCaptureCallback {
    fun choosePicture(promiseId: String)
    fun removePicture(promiseId: String)
}

interface VideoCaptureCallback {
    fun chooseVideo(promiseId: String)
    fun removeVideo(promiseId: String)
}

interface WebViewCallback {
    fun setCurrentUrl(url: String)
    fun startProgressIndicator()
    fun stopProgressIndicator()
}

interface AutoModeCallback {
    fun showCarMode()
}

interface AlarmClockCallback {
    fun getAlarmClocks(promiseId: String)
}

interface ChromeCastCallBack {
    fun getChromecastStatus(promiseId: String)
    fun playChromeCast(data: JSONObject)
}

interface TabMenuCallback {
    fun setActiveTabItem(tabKey: String)
    fun setTabItemBadge(tabKey: String, showBadge: Boolean)
}

interface MiscCallbacks {
    fun showOverlay(overlayType: String)
    fun getSafeAreaInsetTop(): Float
    fun openDrawer()
    fun closerDrawer()
    fun isDrawerOpen(): Boolean
    fun homeButton()
    fun setStatusBarTextColor(color: String)
}

/** Plays what the page picked: a station by its key, or a podcast list. */
interface PlayerCallBack {
    fun playStation(stationKey: String)
    fun playerPlaylist(podcasts: List<Podcast>)
}
