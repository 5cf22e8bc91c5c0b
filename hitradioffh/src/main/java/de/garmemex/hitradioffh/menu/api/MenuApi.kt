package de.garmemex.hitradioffh.menu.api

interface MenuApi {
    /**
     * The app's menu configuration from the station's server; null when it did not change since
     * the last fetch.
     */
    suspend fun fetchMenu(): MenuResponse?
}
