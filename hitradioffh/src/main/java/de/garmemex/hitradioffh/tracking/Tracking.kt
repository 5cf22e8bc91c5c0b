/*
 * Sends the app's Matomo events. Every function except trackGenericUrl turns one player or UI
 * action into a category, an action and a name, and passes them to the private event extension.
 * That extension does nothing when the tracker is null, and it joins a non-blank source onto the
 * action with a hyphen. Some helpers are extensions on Tracker? and others take the tracker as
 * their first argument, but both kinds end in the same call. Ad-server URLs go another way: they
 * are fetched as plain GET requests on the IO dispatcher.
 */
package de.garmemex.hitradioffh.tracking

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResponseResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.matomo.sdk.Tracker
import org.matomo.sdk.extra.TrackHelper

import timber.log.Timber

/**
 * Matomo events of the player: category, action and a name. The optional source tells where it
 * played ("chromecast", "car"); without one the event is of the phone itself.
 */
private fun Tracker?.event(category: String, action: String, name: String, source: String? = null) {
    // A null tracker makes every helper a no-op, so callers never need to check whether tracking
    // exists.
    val tracker = this ?: return
    // For example, action "start" with source "car" becomes "start-car". A source that is null,
    // empty or only whitespace leaves the action as "start".
    TrackHelper.track().event(category, if (source.isNullOrBlank()) action else "$action-$source").name(name).with(tracker)
}

enum class Direction { LEFT, RIGHT }

fun trackWebradioEvent(tracker: Tracker?, action: String, stationName: String, source: String? = null) =
    tracker.event("webradio", action, stationName, source)

fun trackWebradioStart(tracker: Tracker?, stationName: String, source: String? = null) =
    tracker.event("webradio", "start", stationName, source)

fun trackWebradioStop(tracker: Tracker?, stationName: String, source: String? = null) =
    tracker.event("webradio", "stop", stationName, source)

fun Tracker?.trackWebradioSwipe(direction: Direction, stationName: String, source: String? = null) =
    event("webradio", "swipe-" + direction.name.lowercase(), stationName, source)

fun trackWebradioPlayerMini(tracker: Tracker?, stationName: String) =
    tracker.event("webradio", "player-mini", stationName)

fun Tracker?.trackWebradioPlayerFullsize(stationName: String) =
    event("webradio", "player-fullsize", stationName)

fun trackWebradioShare(tracker: Tracker?, channel: String, stationName: String, artist: String, title: String) =
    tracker.event("webradio", "share-$channel", "$stationName - $artist - $title")

fun trackWebradioMusicVote(
    tracker: Tracker?, result: String, stationName: String, artist: String, title: String,
    votingAction: String, isCar: Boolean
) = tracker.event("musicvote", "$votingAction-$result", "$stationName - $artist - $title", if (isCar) "car" else null)

fun trackPodcast(tracker: Tracker?, action: String, artist: String, title: String, source: String? = null) =
    tracker.event("podcast", action, "$artist - $title", source)

fun Tracker?.trackPreroll(type: String, stationName: String, adTitle: String, isCar: Boolean) =
    event("preroll", type, "$stationName - $adTitle", if (isCar) "car" else null)

fun trackPlayerIcon(tracker: Tracker?, icon: String, stationName: String) =
    tracker.event("player-icon", icon, stationName)

fun Tracker?.trackTabBar(tabKey: String) = event("tabbar", "click", tabKey)

/**
 * Cast events always carry an empty name.
 */
fun trackChromeCast(tracker: Tracker?, castEvent: String) = tracker.event("chromecast", castEvent, "")

fun trackOverflowMenuItem(tracker: Tracker?, item: String, stationName: String) =
    tracker.event("overflow-menu", item, stationName)

fun trackBuy(tracker: Tracker?, shop: String, stationName: String, artist: String, title: String) =
    tracker.event("buy", shop, "$stationName - $artist - $title")

/**
 * The seconds string becomes the action and the station becomes the name, which is the reverse of
 * the other helpers.
 */
fun trackSleepTimer(tracker: Tracker?, stationName: String, seconds: String) =
    tracker.event("sleeptimer", seconds, stationName)

fun Tracker?.trackInterstitialInApp(zone: String) = event("interstitial", "inapp", zone)

/**
 * Calls a tracking URL of the ad server (impression, start, companion view).
 */
suspend fun String.trackGenericUrl() {
    // The receiver string is the URL. The request runs on the IO dispatcher, and only the response
    // is kept from the destructured triple, so a failure shows up only through the logged status
    // code.
    val (_, response, _) = withContext(Dispatchers.IO) { Fuel.get(this@trackGenericUrl).awaitStringResponseResult() }
    // Nothing is retried here, and the outcome is not returned to the caller.
    Timber.d("trackGenericUrl ${response.statusCode} $this")
}
