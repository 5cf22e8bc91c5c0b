package de.garmemex.hitradioffh.utils

import android.content.Context

import androidx.core.content.ContextCompat

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.audio.repository.Podcast

import org.json.JSONObject

/**
 * A podcast episode from the web page: {id, title, artist, image, images[], url, duration (s),
 * playbackPosition (s), startColor, endColor}. Missing colours take the content background.
 */
fun createPodcastFromJson(json: JSONObject, context: Context): Podcast {
    val defaultColor = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.content_bg))
    val image = json.optString("image")
    val images = json.optJSONArray("images")
    return Podcast(
        id = json.optString("id"),
        title = json.optString("title"),
        artist = json.optString("artist"),
        image = image,
        imageUrls = images?.let { array -> (0 until array.length()).map { array.getString(it) } } ?: listOf(image),
        url = json.optString("url"),
        durationInSeconds = json.optInt("duration"),
        playbackPosition = json.optDouble("playbackPosition", 0.0),
        startColor = json.optString("startColor").ifBlank { defaultColor },
        endColor = json.optString("endColor").ifBlank { defaultColor },
        playing = json.optBoolean("playing", true)
    )
}
