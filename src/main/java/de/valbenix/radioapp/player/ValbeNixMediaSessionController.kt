/*
 * Feeds song metadata and cover art into the media session while a channel plays, and forwards
 * skip commands to the audio player controller. startMetaDataUpdateJob registers a local broadcast
 * receiver, remembers the current channel and tells SongInfoController that playback began;
 * stopMetaDataUpdateJob undoes all three. Each song-info broadcast for the remembered channel
 * triggers updateSongInfo. That method zips a metadata builder with two background image loads and
 * hands the built metadata to updateMetadata.
 */
package de.valbenix.radioapp.player

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.media.MediaMetadataCompat

import de.ralnelin.android.appstore.internal.glide.AppGlide
import de.ralnelin.audio.BaseMediaSessionController
import de.ralnelin.audio.MediaSessionController
import de.valbenix.radioapp.controller.SongInfoController
import de.valbenix.radioapp.model.radio.channel.ChannelController
import de.valbenix.radioapp.model.radio.channel.ChannelVO
import de.valbenix.radioapp.model.radio.player.songinfo.SongInfo
import de.valbenix.radioapp.util.Log

import io.reactivex.Observable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class ValbeNixMediaSessionController(private val application: Application,
                                      var audioPlayerController: AudioPlayerController?) : BaseMediaSessionController<ChannelVO>() {

    /**
     * Fallback cover URL, refreshed from the remembered channel on every broadcast; it stays empty
     * while no channel is set.
     */
    private var currentChannelImageUrl: String = ""
    /**
     * Guards stopMetaDataUpdateJob so it only unregisters a receiver that start has registered.
     */
    private var registeredReceiver: Boolean = false
    private var currentChannel: ChannelVO? = null
    private var largeIcon: Bitmap? = null

    private val songInfoServiceBroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without a channel_info extra are dropped before any state changes.
            val currChannel = intent.getParcelableExtra<ChannelVO>("channel_info") ?: return
            val songInfo = intent.getParcelableExtra<SongInfo>("song_info")
            val channel = currentChannel
            // This runs before the channel-id check, so even a broadcast for another channel
            // refreshes the fallback URL.
            currentChannelImageUrl = channel?.channelCoverUrl ?: ""
            channel?.let {
                // Song info is applied only when the broadcast names the channel captured at
                // start. A mismatched id, or no channel at all, is ignored.
                if (it.channelId == currChannel.channelId) {
                    if (null != songInfo) updateSongInfo(songInfo)
                }
            }
        }
    }

    override fun startMetaDataUpdateJob() {
        // The action string here must match the one used by whatever sends the song-info
        // broadcasts, or onReceive never fires.
        LocalBroadcastManager.getInstance(application).registerReceiver(songInfoServiceBroadcastReceiver, IntentFilter("de.ellefen.app.android.radio.hitradioffh.SONGINFO"))
        registeredReceiver = true

        // The channel is captured once per start, so a later channel change is not seen until the
        // job is started again.
        currentChannel = ChannelController.getInstance().currChannel

        SongInfoController.getInstance(application).onStartPlaying(currentChannel)
    }

    override fun pauseMetaDataUpdateJob() {
    }

    override fun stopMetaDataUpdateJob() {
        if (registeredReceiver) {
            LocalBroadcastManager.getInstance(application).unregisterReceiver(songInfoServiceBroadcastReceiver)
        }
        // Clears the per-session state so a following start begins without a stale channel or
        // icon.
        largeIcon = null
        currentChannel = null

        SongInfoController.getInstance(application).onStopPlaying()
    }

    override fun onPlayCurrent() {
        // nothing to do here
    }

    override fun onPlay(channelVO: ChannelVO, bundle: Bundle) {
    }

    override fun onSkipToNext() {
        Log.i(TAG, "onSkipToNext")
        audioPlayerController?.skipToNext()
    }

    override fun onSkipToPrevious() {
        Log.i(TAG, "onSkipToPrevious")
        audioPlayerController?.skipToPrevious()
    }

    /**
     * Combines the song metadata with the song cover, falling back to the channel cover.
     */
    private fun updateSongInfo(songInfo: SongInfo) {

        // All three sources are built first; zip below emits only after each has produced its
        // single item.
        val observableMetaData = songInfoMetaDataInformationBuilder(songInfo)
        // subscribeOn moves the blocking Glide load off the calling thread; a null song URL
        // becomes an empty string.
        val observableSongCover = requestImage(songInfo.imageUrl200px ?: "").subscribeOn(Schedulers.newThread())
        // The channel cover is always loaded too, even when the song cover later turns out to
        // succeed.
        val observableFailoverCover = requestImage(currentChannelImageUrl).subscribeOn(Schedulers.newThread())

        Observable.zip(
                observableMetaData,
                observableSongCover,
                observableFailoverCover,
                Function3<MediaMetadataCompat.Builder, BitmapRequestResponse, BitmapRequestResponse, MediaMetadataCompat> { metaData, songResponse, failoverResponse ->
                    if (null != songResponse.resource) {
                        metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, songResponse.resource)
                    } else {
                        metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, failoverResponse.resource)
                    }
                    metaData.build()
                }
        )
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { newMetaData -> updateMetadata(newMetaData) },
                        { }
                )
    }

    private fun songInfoMetaDataInformationBuilder(songInfo: SongInfo): Observable<MediaMetadataCompat.Builder> {
        val channelName = currentChannel?.channelName ?: ""
        val artist = songInfo.artist ?: ""
        val song = songInfo.song ?: ""
        val songImageUrl = songInfo.imageUrl200px
        // For song "Intro" and artist "Band" the display title is "Intro - Band"; a null artist
        // gives "Intro - ".
        val titleText = String.format("%s - %s", song, artist)

        val metaDataBuilder = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, channelName)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, titleText)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, channelName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, songImageUrl)
        return Observable.just(metaDataBuilder)
    }

    /**
     * Loads the bitmap for the given url; on failure the response carries no bitmap.
     */
    private fun requestImage(imageUrl: String): Observable<BitmapRequestResponse> {

        return Observable.just(imageUrl)
                .map { url ->
                    AppGlide.with(application)
                            .asBitmap()
                            .load(url)
                            .submit()
                            .get()
                }
                .flatMap { bitmap ->
                    Observable.just(BitmapRequestResponse(bitmap, imageUrl))
                }
                .onExceptionResumeNext(Observable.just(BitmapRequestResponse(null, imageUrl)))
                .onErrorResumeNext(Observable.just(BitmapRequestResponse(null, imageUrl)))
    }

    /**
     * Pairs a loaded bitmap, or null on failure, with the URL it was requested for.
     */
    data class BitmapRequestResponse(val resource: Bitmap? = null, val url: String? = null)

    override fun getMediaProvider(): MediaSessionController.MediaProvider<ChannelVO>? {
        /**
         * No media provider is supplied, so browsing or playing by item goes through nothing here.
         */
        return null
    }

    companion object {

        val TAG = ValbeNixMediaSessionController::class.java.simpleName
    }
}
