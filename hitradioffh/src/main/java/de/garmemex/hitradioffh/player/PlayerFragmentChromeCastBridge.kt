package de.garmemex.hitradioffh.player

import androidx.mediarouter.app.MediaRouteButton

import com.beust.klaxon.JsonObject
import com.beust.klaxon.KlaxonJson
import com.google.android.gms.cast.CastDevice

import de.garmemex.hitradioffh.R

/**
 * The page asked to cast while no device is connected: the device chooser opens, and the stored
 * request plays once the device connects.
 */
internal suspend fun playChromeCastUpdate(fragment: PlayerFragment) {
    fragment.view?.findViewById<MediaRouteButton>(R.id.media_route_button)?.showDialog()
}

/** A video request of the page while connected: it becomes the pending video and plays. */
internal suspend fun playChromeCastFallback(fragment: PlayerFragment, data: org.json.JSONObject) {
    fragment.videoCastJson = data
    AddCastObserversCoroutine(fragment).run()
}

/** Connected on the page's request with neither podcasts nor a station queued: plays the pending video. */
internal suspend fun castPlaybackSync(fragment: PlayerFragment) {
    AddCastObserversCoroutine(fragment).run()
}

/** chromeCastStatus event for the page: connected, and to which device. */
internal fun dataJson(castDevice: CastDevice): KlaxonJson.() -> JsonObject = {
    obj("connected" to true, "device" to castDevice.friendlyName)
}
