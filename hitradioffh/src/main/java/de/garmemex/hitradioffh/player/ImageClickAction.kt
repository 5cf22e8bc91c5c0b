/*
 * Click callback for an ad image. A non-null imageClickUrl is opened in a Custom Tab from the
 * player fragment's activity, with a share menu item and the page title shown. A null URL is only
 * logged and does nothing else.
 */
package de.garmemex.hitradioffh.player

import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

import timber.log.Timber

class ImageClickAction(
    private val imageClickUrl: String?,
    private val fragment: PlayerFragment
) :() -> Unit {

    override fun invoke() {
        Timber.d("stationAdapter: imageClickUrl $imageClickUrl")
        //show the web browser with the imageClickUrl
        if (imageClickUrl != null) {
            val uri = Uri.parse(imageClickUrl)
            val customTabsIntent = CustomTabsIntent.Builder()
            customTabsIntent.addDefaultShareMenuItem()
            customTabsIntent.setShowTitle(true)
            val intent = customTabsIntent.build()
            intent.launchUrl(fragment.requireActivity(), uri)
        }
    }
}
