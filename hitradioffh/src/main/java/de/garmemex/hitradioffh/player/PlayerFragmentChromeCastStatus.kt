package de.garmemex.hitradioffh.player

import android.webkit.WebView
import com.beust.klaxon.json
import de.garmemex.hitradioffh.R
import timber.log.Timber

internal suspend fun PlayerFragment.notifyChromeCastConnected()
{
    // Without a cast device, nothing is sent to the page.
    playerFragmentViewModel.getCastDevice()?.let {
        val jsEventHandlerCallback =
            "javascript:webapps.android.eventReceiver('chromeCastStatus', '" + json(dataJson(it)).toJsonString() + "')"
        Timber.d("onChromeCastConnectedEvent :: jsEventHandlerCallback -> $jsEventHandlerCallback")

        // Posted so that loadUrl runs on the WebView's own UI thread, even though this is called
        // from a suspend function.
        requireView().findViewById<WebView>(R.id.webView)?.post {
            requireView().findViewById<WebView>(R.id.webView)?.loadUrl(jsEventHandlerCallback)
        }
    }
}
