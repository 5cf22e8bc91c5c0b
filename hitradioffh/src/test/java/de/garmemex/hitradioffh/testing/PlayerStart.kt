package de.garmemex.hitradioffh.testing

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.menu.view.TabMenuLayout
import de.garmemex.hitradioffh.player.WebViewJavaScriptApi

import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * Starts the module as its launcher does (AppStart): AudioPlayerService runs behind the player's
 * media browser, then MainHostActivity shows PlayerFragment. Returns once the player shows the
 * server's stations and the menu's tabs.
 */
fun startPlayer(): MainHostActivity {
    AppStart.startService()
    val activity = AppStart.startActivity(MainHostActivity::class.java)
    waitUntil {
        activity.findViewById<TextView>(R.id.miniPlayerStationName)?.text == "Station One" &&
            activity.findViewById<TabMenuLayout>(R.id.tabMenuLayout).childCount > 0
    }
    return activity
}

val MainHostActivity.webView: WebView get() = findViewById(R.id.webView)

/** What the page's scripts reach as window.androidJsBridge. */
val MainHostActivity.page: WebViewJavaScriptApi
    get() = shadowOf(webView).getJavascriptInterface("androidJsBridge") as WebViewJavaScriptApi

/** Waits until the page's promise with this id is answered with this JSON. */
fun MainHostActivity.waitForAnswer(promiseId: String, json: String) =
    waitForPageCall { it == "javascript:webapps.android.resolvePromise(\"$promiseId\", $json)" }

/**
 * Runs the main looper task by task until the app has called the page as expected (at most 10 s):
 * the web view keeps only its last call, and other calls to the page may follow right after.
 */
fun MainHostActivity.waitForPageCall(expected: (String) -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + 10_000
    while (shadowOf(webView).lastLoadedUrl?.let(expected) != true) {
        check(System.currentTimeMillis() < end) { "timed out" }
        if (looper.isIdle) {
            Thread.sleep(5)
            looper.idleFor(Duration.ofMillis(1))
        } else {
            looper.runOneTask()
        }
    }
}
