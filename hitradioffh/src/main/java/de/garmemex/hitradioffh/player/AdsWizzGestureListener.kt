/*
 * Opens an ad's click target when its image is tapped. A confirmed single tap parses
 * adsWizzAd.imageClickUrl and launches it in a Custom Tab, started from the activity of the player
 * fragment, with a share menu item and the page title shown.
 */
package de.garmemex.hitradioffh.player

import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.browser.customtabs.CustomTabsIntent

import de.garmemex.hitradioffh.misc.AdsWizzAd

import timber.log.Timber

class AdsWizzGestureListener (
    private val adsWizzAd: AdsWizzAd,
    private val fragment: PlayerFragment
): GestureDetector.SimpleOnGestureListener() {

    /**
     * Returning true claims the gesture at touch-down; without it GestureDetector would not
     * deliver the later callbacks, including onSingleTapConfirmed.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        Timber.d("GestureDetector: onSingleTapConfirmed")
        //show the web browser with the imageClickUrl
        val uri = Uri.parse(adsWizzAd.imageClickUrl)
        val customTabsIntent = CustomTabsIntent.Builder()
        customTabsIntent.addDefaultShareMenuItem()
        customTabsIntent.setShowTitle(true)
        val intent = customTabsIntent.build()
        intent.launchUrl(fragment.requireActivity(), uri)
        return true
    }
}
