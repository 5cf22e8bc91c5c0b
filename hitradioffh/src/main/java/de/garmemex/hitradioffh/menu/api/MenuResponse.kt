package de.garmemex.hitradioffh.menu.api

/**
 * The menu configuration of the app: the tabs of the bottom tab bar.
 */
data class MenuResponse(val tabs: List<TabItem> = emptyList())
