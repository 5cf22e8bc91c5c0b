package de.garmemex.hitradioffh.menu.api

/**
 * One tab of the bottom tab bar: its key (used by the web pages to select it), title, the page
 * it opens (http…, or smarturl://showMenu for the drawer), icon URL, whether it shows a badge and
 * whether opening it may show an interstitial.
 */
data class TabItem(
    val tabKey: String = "",
    val tabTitle: String = "",
    val url: String = "",
    val icon: String = "",
    val badge: Boolean = false,
    val enableAds: Boolean = false
)
