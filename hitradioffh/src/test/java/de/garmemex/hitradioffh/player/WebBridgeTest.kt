/*
 * Exercises the calls the player page makes on WebViewJavaScriptApi, reached through
 * activity.page, together with the app's answers. The app answers by loading a javascript: URL
 * that calls webapps.android.resolvePromise with the promise id and a JSON object. waitForAnswer
 * and waitForPageCall match that answer against the web view's last loaded URL while they run the
 * main looper. Other tests check the tab bar built from the menu, where TabMenuLayout's tag holds
 * the selected tab and an alpha of 1 against 0.5 marks it. The picture test uses native graphics
 * so that a real bitmap can be encoded and decoded.
 */
package de.garmemex.hitradioffh.player

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.session.PlaybackState
import android.net.Uri
import android.preference.PreferenceManager
import android.webkit.WebResourceRequest
import android.widget.TextView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.menu.view.TabMenuLayout
import de.garmemex.hitradioffh.testing.StationServerRule
import de.garmemex.hitradioffh.testing.page
import de.garmemex.hitradioffh.testing.startPlayer
import de.garmemex.hitradioffh.testing.waitForAnswer
import de.garmemex.hitradioffh.testing.waitForPageCall
import de.garmemex.hitradioffh.testing.waitUntil
import de.garmemex.hitradioffh.testing.webView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.io.FileOutputStream

/** The player's web page and what it asks of the app through window.androidJsBridge. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {

    @get:Rule
    val server = StationServerRule()

    @Test
    fun castStatusIsNotAvailableWhereCastCannotRun() {
        val activity = startPlayer()

        // "c1" is the promise id, and the answer must carry the same id back.
        activity.page.getChromecastStatus("c1")

        // The JSON is compared as exact text, so key order and spacing matter.
        activity.waitForAnswer("c1", "{\"chromecast\":\"not_available\"}")
    }

    @Test
    fun pageMovesTheAppToItsUrlAndTabAndGetsItsAnswers() {
        val activity = startPlayer()
        val base = server.server().baseUrl
        val tabs = activity.findViewById<TabMenuLayout>(R.id.tabMenuLayout)

        // The answer awaited is the web view loading that same URL.
        activity.page.setCurrentUrl(base + "webapp/news/")
        activity.waitForPageCall { it == base + "webapp/news/" }

        // "news" matches the second tab, at index 1.
        activity.page.setActiveTabItem("news")
        waitUntil { tabs.getChildAt(1).alpha == 1f }
        assertEquals(0.5f, tabs.getChildAt(0).alpha)
        // a page of its own has no tab: the player's tab is marked
        activity.page.setActiveTabItem("traffic")
        // Any name without a tab falls back to marking the first tab, the player's.
        waitUntil { tabs.getChildAt(0).alpha == 1f }
        assertEquals(0.5f, tabs.getChildAt(1).alpha)

        // A fresh test has no alarms, so the list is empty.
        activity.page.getAlarmClocks("a1")
        activity.waitForAnswer("a1", "{\"alarms\":[]}")

        // playStation takes the station id; the mini player then shows that station's name.
        activity.page.playStation("two")
        waitUntil { activity.mediaController.playbackState?.state == PlaybackState.STATE_PLAYING }
        assertEquals("Station Two", activity.findViewById<TextView>(R.id.miniPlayerStationName).text)
    }

    @Test
    fun tabBarComesFromTheMenuAndOpensTheTabsPages() {
        val activity = startPlayer()
        val tabs = activity.findViewById<TabMenuLayout>(R.id.tabMenuLayout)

        // The tab titles and their order come from the menu the test server provides.
        assertEquals(listOf("Radio", "News"), (0 until tabs.childCount).map {
            tabs.getChildAt(it).findViewById<TextView>(R.id.tabItemTitle).text.toString()
        })
        // The tag holds the selected tab's view, which is the first tab at start.
        assertEquals(tabs.getChildAt(0), tabs.tag)
        // Extra children beyond the tab's own view mean a badge has been added.
        assertTrue((tabs.getChildAt(1) as BadgedBottomNavigationOption).childCount > 1) // its badge

        // A click both loads the tab's page and moves the tag to that tab.
        tabs.getChildAt(1).performClick()
        activity.waitForPageCall { it == server.server().baseUrl + "webapp/news/" }
        assertEquals(tabs.getChildAt(1), tabs.tag)
    }

    @Test
    fun interstitialWithoutFillLeavesTheTabsWorking() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // A zone and a delay of zero are set before start, so the first tab change may ask for an
        // interstitial right away.
        prefs.edit().putString("interstitials.inapp_zone", "/1234/app_inapp").putLong("interstitials.inapp_delay_in_sec", 0).commit()
        val activity = startPlayer()
        val base = server.server().baseUrl
        val tabs = activity.findViewById<TabMenuLayout>(R.id.tabMenuLayout)

        // the news tab asks for an interstitial; the ad server has none
        tabs.getChildAt(1).performClick()
        activity.waitForPageCall { it == base + "webapp/news/" }
        assertEquals(tabs.getChildAt(1), tabs.tag)
        // No ad activity was started, since the server had none to show.
        assertNull(shadowOf(activity).nextStartedActivity)
        // The time of the last interstitial stays unset, because nothing was shown.
        assertEquals(0L, prefs.getLong("last_interstitial_inapp_ms_since_epoch", 0))

        tabs.getChildAt(0).performClick()
        // The radio tab loads webapp/start/, which shows the tabs still switch after the failed ad
        // request.
        activity.waitForPageCall { it == base + "webapp/start/" }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pictureForTheStudioIsPickedShrunkAndServedToThePage() {
        val activity = startPlayer()
        // Granting the permission lets the app go straight to the chooser.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)

        activity.page.choosePicture("p1")

        // The chooser's own intent is reused below to deliver the result to the matching request.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // the gallery hands back a picture
        val picture = File(activity.cacheDir, "picked.png")
        // Writes a real 4 by 3 PNG into the cache, so its size can be checked after the app has
        // processed it.
        FileOutputStream(picture).use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        // The time query parameter changes with each pick, so only the start and the end of the
        // answer are matched.
        val answer = "javascript:webapps.android.resolvePromise(\"p1\", {\"path\": \"https://appassets.androidplatform.net/image.jpg?time="
        activity.waitForPageCall { it.startsWith(answer) && it.endsWith("\"successful\": true})") }

        // the page loads it from the app
        val image = shadowOf(activity.webView).webViewClient.shouldInterceptRequest(activity.webView, get("https://appassets.androidplatform.net/image.jpg?time=1"))
        // The picture was picked as a PNG but is served as a JPEG, so the app encodes it again.
        assertEquals("image/jpeg", image.mimeType)
        val bitmap = BitmapFactory.decodeStream(image.data)
        assertEquals(4, bitmap.width)
        assertEquals(3, bitmap.height)
    }

    /**
     * A minimal GET request for the URL: not the main frame, no redirect, no gesture and no
     * headers.
     */
    private fun get(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
