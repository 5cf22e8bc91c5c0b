package de.garmemex.hitradioffh.audio

import android.graphics.Bitmap

import com.bumptech.glide.Glide
import com.google.android.gms.cast.MediaMetadata

import de.garmemex.hitradioffh.audio.repository.Podcast
import de.garmemex.hitradioffh.audio.repository.StationEntity
import de.garmemex.hitradioffh.audio.repository.Video

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

// Cast-side counterparts of the local player controls (ServiceControlDispatcher) and the
// pieces of the cast notification (CustomPlayerNotificationManager).

suspend fun seekCastPlayback(service: AudioPlayerService, positionMs: Long) {
    service.chromeCastManager.seekToCast(positionMs)
}

/** A paused podcast or video continues on the receiver. */
suspend fun resumeFromPaused(service: AudioPlayerService) {
    service.chromeCastManager.resumeChromeCastStream()
}

/** An idle, stopped or finished receiver loads the current item anew. */
suspend fun startPlayback(service: AudioPlayerService) {
    updateCastMediaForPlayWhenReady(service)
}

suspend fun pausePodcast(service: AudioPlayerService) {
    service.chromeCastManager.pauseChromeCastStream()
}

/** Live radio can't pause: the receiver stops the stream. */
suspend fun pauseWebRadio(service: AudioPlayerService) {
    service.chromeCastManager.stopChromeCastStream()
}

/** Cover of the song on the receiver, for the notification. */
suspend fun loadCastArtwork(manager: CustomPlayerNotificationManager, url: String) {
    val bitmap: Bitmap? = withContext(Dispatchers.IO) {
        try {
            Glide.with(manager.context).asBitmap().load(url).submit().get()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
    if (bitmap != null) {
        manager.bitmapFromCast = bitmap
        withContext(Dispatchers.Main) { manager.startOrUpdateNotification(bitmap) }
    }
}

/** A large icon arrived: it is used when it belongs to the latest notification request. */
fun updateBitmap(
    callback: CustomPlayerNotificationManager.BitmapCallback,
    manager: CustomPlayerNotificationManager,
    bitmap: Bitmap
) {
    if (callback.notificationTag == manager.currentNotificationTag && manager.shouldUpdateWithBitmap) {
        manager.startOrUpdateNotification(bitmap, dontPostNotification = callback.dontPostNotification)
    }
}

/** Stream of the podcast for the receiver; function names the control that asked for it. */
fun getPodcastStreamSource(podcast: Podcast?, function: String): String? {
    Timber.d("getPodcastStreamSource: $function")
    return podcast?.url
}

fun getVideoStreamSource(videos: List<Video>, function: String): String? {
    Timber.d("getVideoStreamSource: $function")
    return videos.firstOrNull()?.url
}

fun getStationStreamSource(station: StationEntity?): String? = station?.streamUrl

/** Cast metadata types of the media sent to the receiver. */
object MetadataType {
    const val GENERIC = MediaMetadata.MEDIA_TYPE_GENERIC
    const val MOVIE = MediaMetadata.MEDIA_TYPE_MOVIE
    const val MUSIC_TRACK = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK
}
