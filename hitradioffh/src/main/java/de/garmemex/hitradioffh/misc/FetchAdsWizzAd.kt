/*
 * Fetches a VAST document over HTTP and turns it into an AdsWizzAd. fetchAdsWizzAd runs the GET on
 * the IO dispatcher. parseVast then walks the XML once with a pull parser, collecting the tracking
 * URLs and the media, image and click URLs. A blank receiver, a failed request, malformed XML or a
 * document without an Ad element yields null. Failures and malformed XML are logged.
 */
package de.garmemex.hitradioffh.misc

import android.util.Xml

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

import timber.log.Timber

import java.io.StringReader

/**
 * Requests the VAST document at this URL and reads the first ad of it. Null when the request
 * fails or the answer holds no ad.
 */
suspend fun String.fetchAdsWizzAd(): AdsWizzAd? {
    // No request is made for a blank URL.
    if (isBlank()) return null
    val vast = withContext(Dispatchers.IO) { Fuel.get(this@fetchAdsWizzAd).awaitStringResult() }
    // fold takes the success handler first and the failure handler second.
    return vast.fold({ xml ->
        try {
            parseVast(xml)
        } catch (e: XmlPullParserException) {
            Timber.e(e, "fetchAdsWizzAd failed")
            null
        }
    }, {
        Timber.e(it, "fetchAdsWizzAd failed")
        null
    })
}

/**
 * VAST 2.0: Impression, Linear (Duration, Tracking event="start", MediaFile) and Companion
 * (StaticResource, CompanionClickThrough, Tracking event="creativeView").
 */
private fun parseVast(xml: String): AdsWizzAd? {
    val parser = Xml.newPullParser()
    parser.setInput(StringReader(xml))
    val impressions = mutableListOf<String>()
    val startUrls = mutableListOf<String>()
    val imageEventUrls = mutableListOf<String>()
    var hasAd = false
    var title: String? = null
    var soundUrl: String? = null
    var imageUrl: String? = null
    var clickUrl: String? = null
    var duration = 0
    var inCompanion = false
    var trackingEvent: String? = null
    // Values from all Ad elements merge in one pass. The URL lists accumulate, MediaFile,
    // StaticResource and CompanionClickThrough keep the first value, and AdTitle and Duration keep
    // the last.
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
        // This END_TAG check must run before the START_TAG filter below, or leaving a Companion
        // would never reset the flag.
        if (parser.eventType == XmlPullParser.END_TAG && parser.name == "Companion") inCompanion = false
        if (parser.eventType != XmlPullParser.START_TAG) continue
        // For Duration, "00:01:30.5" folds to ((0·60+0)·60+1)·60+30.5 = 90.5, which becomes 90. A
        // non-numeric part counts as 0.
        when (parser.name) {
            "Ad" -> hasAd = true
            "AdTitle" -> title = parser.nextText().trim()
            "Impression" -> parser.nextText().trim().takeIf { it.isNotEmpty() }?.let { impressions.add(it) }
            "Duration" -> duration = parser.nextText().trim().split(":").fold(0.0) { acc, part -> acc * 60 + (part.toDoubleOrNull() ?: 0.0) }.toInt()
            "Companion" -> inCompanion = true
            "Tracking" -> {
                trackingEvent = parser.getAttributeValue(null, "event")
                val url = parser.nextText().trim()
                // Other events are read and dropped. Unlike Impression, an empty URL is still
                // added.
                if (inCompanion && trackingEvent == "creativeView") imageEventUrls.add(url)
                if (!inCompanion && trackingEvent == "start") startUrls.add(url)
            }
            "MediaFile" -> if (soundUrl == null) soundUrl = parser.nextText().trim()
            "StaticResource" -> if (inCompanion && imageUrl == null) imageUrl = parser.nextText().trim()
            "CompanionClickThrough" -> if (inCompanion && clickUrl == null) clickUrl = parser.nextText().trim()
        }
    }
    // Without an Ad element, anything parsed is discarded.
    if (!hasAd) return null
    return AdsWizzAd(impressions, startUrls, imageEventUrls, soundUrl, title, imageUrl, clickUrl, duration)
}
