package de.garmemex.hitradioffh.player

import android.webkit.WebView
import com.beust.klaxon.json
import de.garmemex.hitradioffh.R
import org.json.JSONObject
import timber.log.Timber

internal suspend fun PlayerFragment.notifyChromeCastConnected()
{
    // Without a cast device, nothing is sent to the page. The JSON goes in as a quoted string
    // literal, since the device's name may hold quotes.
    playerFragmentViewModel.getCastDevice()?.let {
        val jsEventHandlerCallback =
            "webapps.android.eventReceiver('chromeCastStatus', " + JSONObject.quote(json(dataJson(it)).toJsonString()) + ")"
        Timber.d("onChromeCastConnectedEvent :: jsEventHandlerCallback -> $jsEventHandlerCallback")

        // Posted so that the script runs on the WebView's own UI thread, even though this is
        // called from a suspend function.
        requireView().findViewById<WebView>(R.id.webView)?.post {
            requireView().findViewById<WebView>(R.id.webView)?.evaluateJavascript(jsEventHandlerCallback, null)
        }
    }
}
