/*
 * Builds the Klaxon JSON body for a bookmark request from the cookie, the access token, the
 * listener id read from the view model at each invoke, and an empty data object.
 */
package de.garmemex.hitradioffh.player

import com.beust.klaxon.JsonObject
import com.beust.klaxon.KlaxonJson

class HeartClickJsonObject(
    private val rtffhCookie: String?,
    private val accessToken: String?,
    private val fragment: PlayerFragment
) : (KlaxonJson) -> JsonObject {
    override fun invoke(json: KlaxonJson): JsonObject =
        json.obj(
            "function" to "bookmark",
            "rtffhcookie" to rtffhCookie,
            "access_token" to accessToken,
            "listener_id" to fragment.playerFragmentViewModel.listenerId,
            "data" to json.obj()
        )
}
