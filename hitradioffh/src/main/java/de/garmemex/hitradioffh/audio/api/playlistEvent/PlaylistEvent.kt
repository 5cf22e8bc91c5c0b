package de.garmemex.hitradioffh.audio.api.playlistEvent

import android.content.Context

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResult
import com.google.gson.Gson

import de.garmemex.hitradioffh.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/** An artist image of the slideshow, with its copyright line. */
data class Image(val src: String? = null, val copyright: String? = null)

/** What a station plays now, from the station's playlist server. */
data class PlaylistEventResponse(val current: PlaylistEvent? = null)

data class PlaylistEvent(val id: String? = null, val dminfos: Dminfos? = null, val images: PlaylistEventImages? = null)

/** The song: ids for votes and bookmarks, names, cover and its colours, buy and share links. */
data class Dminfos(
    val masterid: String? = null,
    val id: String? = null,
    val artist: String? = null,
    val title: String? = null,
    val cover: String? = null,
    val coverStartColor: String? = null,
    val coverEndColor: String? = null,
    val amazon: String? = null,
    val sharetext: String? = null,
    val landingpage: String? = null
)

/** Artist images by aspect ratio. */
data class PlaylistEventImages(
    val sixteenToNine: List<Image>? = null,
    val nineToSixteen: List<Image>? = null,
    val fourToThree: List<Image>? = null
)

/**
 * The current event of the station with this key (URL_PLAYLIST_EVENT with the key); null when
 * the server has none or can't be reached.
 */
suspend fun fetchPlaylistEvent(context: Context, stationKey: String): PlaylistEventResponse? {
    val url = context.getString(R.string.URL_PLAYLIST_EVENT, stationKey)
    val result = withContext(Dispatchers.IO) { Fuel.get(url).awaitStringResult() }
    return result.fold({ Gson().fromJson(it, PlaylistEventResponse::class.java) }, {
        Timber.d("no playlist event for $stationKey: ${it.message}")
        null
    })
}
