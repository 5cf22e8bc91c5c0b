/*
 * Starts playback of a station and plays a VAST preroll ad first when the fetched ad has a sound
 * URL. It fills the station's VAST URL template, stores the fetched ad in the repository, and then
 * prepares either the plain stream or the ad sound, recording tracking and the stream URI to play
 * after the ad.
 */
package de.garmemex.hitradioffh.audio

import android.content.SharedPreferences
import android.net.Uri

import androidx.core.content.edit

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.audio.repository.MediaQueueItem
import de.garmemex.hitradioffh.audio.repository.StationQueueItem
import de.garmemex.hitradioffh.misc.fetchAdsWizzAd
import de.garmemex.hitradioffh.tracking.trackPreroll

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

@Suppress("LongParameterList")
suspend fun AudioPlayerService.preparePlayerFromUri(
    sharedPref: SharedPreferences,
    queueItem: MediaQueueItem?,
    personalizedUri: Uri?,
    dataSourceFactory: DefaultDataSourceFactory,
    mediaSource: ProgressiveMediaSource,
    currentTimeInMs: Long
) {
    // Falls back to an empty consent string when the preference is missing.
    val adsWizzTcString =
        sharedPref.getString("IABTCF_TCString", "") as String

    // Seconds since epoch: 1700000000123 ms becomes "1700000000".
    val timeStamp = (System.currentTimeMillis() / 1000L).toString()

    // queueItem must be a StationQueueItem for this cast.
    val adsWizzUrl = (queueItem as StationQueueItem).station.vast
    val vastUrl = adsWizzUrl.replace("[consentstring]", adsWizzTcString)
        .replace("[listenerid]", listenerId)
        .replace("[timestamp]", timeStamp)

    mediaQueueRepository.adsWizzAd = vastUrl.fetchAdsWizzAd()

    Timber.d("AdswizzAd fetched :: " + mediaQueueRepository.adsWizzAd)

    val streamSource = mediaQueueRepository.adsWizzAd?.copy()

    // without a playable preroll the stream itself is played
    if (streamSource?.soundUrl.isNullOrBlank()) {
        player?.setMediaSource(mediaSource)
        player?.prepare()
    } else {
        // Committed synchronously, so the preroll start time is stored before the ad plays.
        sharedPref.edit(commit = true) { putLong("preroll_ms_since_epoch", currentTimeInMs) }

        Timber.d("AdswizzAd Playing URL :: " + streamSource?.soundUrl)
        Timber.d("AdswizzAd Ad Title :: " + streamSource?.title)

        // Tracking requests run on the IO dispatcher in the service scope, so preparing the ad is
        // not held up by them.
        serviceScope.launch(Dispatchers.IO) {
            streamSource?.let { ad ->
                trackAdsWizzUrls(ad)
            }
        }

        val tracker = (application as App).tracker

        val stationName = (queueItem as StationQueueItem).station.name
        val type = if (streamSource?.imageAdUrl.isNullOrBlank()) "audio" else "display"

        tracker.trackPreroll(
            type,
            stationName,
            streamSource?.title ?: "",
            mediaQueueRepository.isAutoPlaylistMode
        )

        val prerollSoundMediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(streamSource!!.soundUrl!!))

        // The ad's duration drives the countdown, and the stream URI is kept for after the preroll
        // ends.
        mediaQueueRepository.prerollCountDownSeconds = streamSource.durationInSeconds
        uriToStreamAfterPreroll = personalizedUri

        player?.setMediaSource(prerollSoundMediaSource)
        player?.prepare()
    }

    // Runs in both branches and starts playback unless the player is already set to play.
    if (player?.playWhenReady != true) {
        player?.play()
    }
}
