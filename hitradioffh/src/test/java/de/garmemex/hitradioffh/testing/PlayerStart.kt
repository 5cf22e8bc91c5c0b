package de.garmemex.hitradioffh.testing

import android.content.ComponentName
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView

import androidx.media.MediaBrowserServiceCompat
import androidx.navigation.fragment.NavHostFragment

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.AudioPlayerService
import de.garmemex.hitradioffh.main.MainHostActivity
import de.garmemex.hitradioffh.menu.view.TabMenuLayout
import de.garmemex.hitradioffh.player.PlayerFragment
import de.garmemex.hitradioffh.player.WebViewJavaScriptApi

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the module as its launcher does (AppLauncher): AudioPlayerService runs behind the
 * player's media browser, then MainHostActivity shows PlayerFragment. Returns once the player
 * shows the server's stations and the menu's tabs.
 */
fun startPlayer(): MainHostActivity {
    val app = RuntimeEnvironment.getApplication()
    service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, AudioPlayerService::class.java), service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
    )
    val activity = Robolectric.buildActivity(MainHostActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().visible().get()
    waitUntil {
        activity.findViewById<TextView>(R.id.miniPlayerStationName)?.text == "Station One" &&
            activity.findViewById<TabMenuLayout>(R.id.tabMenuLayout).childCount > 0
    }
    return activity
}

/** The service started by startPlayer. */
lateinit var service: AudioPlayerService
    private set

/** Hands the intents the app started AudioPlayerService with to the running service, as the system does. */
fun deliverServiceStarts() {
    val app = RuntimeEnvironment.getApplication()
    generateSequence { shadowOf(app).nextStartedService }.forEach { service.onStartCommand(it, 0, 1) }
}

val MainHostActivity.player: PlayerFragment
    get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as PlayerFragment

val MainHostActivity.webView: WebView get() = findViewById(R.id.webView)

/** What the page's scripts reach as window.androidJsBridge. */
val MainHostActivity.page: WebViewJavaScriptApi
    get() = shadowOf(webView).getJavascriptInterface("androidJsBridge") as WebViewJavaScriptApi

/** The page's promise with this id was answered with this JSON. */
fun MainHostActivity.pageGot(promiseId: String, json: String): Boolean =
    shadowOf(webView).lastLoadedUrl == "javascript:webapps.android.resolvePromise(\"$promiseId\", $json)"
