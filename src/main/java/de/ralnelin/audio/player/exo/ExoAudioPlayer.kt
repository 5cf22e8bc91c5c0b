/*
 * Implements AudioPlayer on the first-generation ExoPlayer with a single audio renderer, streaming
 * a URI through an extractor sample source. Each play builds a new renderer chain and prepares the
 * player with it, while resume, pause and setVolume act on the current one. ExoPlayer callbacks
 * are forwarded to the registered AudioPlayerListeners. Once destroy releases the player, every
 * other method returns early, and the getters report -1, STATE_IDLE or false.
 */
package de.ralnelin.audio.player.exo

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer.ExoPlaybackException
import com.google.android.exoplayer.ExoPlayer
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer
import com.google.android.exoplayer.MediaCodecSelector
import com.google.android.exoplayer.extractor.ExtractorSampleSource
import com.google.android.exoplayer.upstream.DefaultAllocator
import com.google.android.exoplayer.upstream.DefaultUriDataSource

import de.ralnelin.audio.player.AudioPlayer
import de.ralnelin.audio.player.AudioPlayerListener

open class ExoAudioPlayer(context: Context) : AudioPlayer {

    private var context: Context
    /**
     * Set by destroy; it keeps every other method from touching the released player.
     */
    private var isReleased: Boolean = false

    /**
     * Non-null from play until stop; setVolume needs it to address the renderer.
     */
    protected open var audioTrackRenderer: MediaCodecAudioTrackRenderer? = null

    protected val exoPlayer: ExoPlayer

    protected open val audioPlayerListeners = mutableListOf<AudioPlayerListener>()

    var userAgent: String = DEFAULT_USER_AGENT

    companion object {
        const val RENDERER_COUNT = 1

        /**
         * With 64 KiB segments, 60 of them give the sample source a buffer target of 65,536 × 60 =
         * 3,932,160 bytes.
         */
        const val BUFFER_SEGMENT_SIZE = 64 * 1024
        const val BUFFER_SEGMENT_COUNT = 60

        const val DEFAULT_USER_AGENT = "exoplayer"
    }

    private val listener = object : ExoPlayer.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            audioPlayerListeners.forEach {
                it.onPlayerStateChanged(playWhenReady, playbackState)
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            // The exception is not passed on, so listeners only learn that an error occurred.
            audioPlayerListeners.forEach {
                it.onPlayerError()
            }
        }

        override fun onPlayWhenReadyCommitted() {}
    }

    init {
        this.context = context
        exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT)
        exoPlayer.addListener(listener)
    }

    override fun play(uri: Uri) {
        if (isReleased) {
            return
        }
        val allocator = DefaultAllocator(BUFFER_SEGMENT_SIZE)
        // userAgent is read at each play, so changing it affects only the next stream.
        val dataSource = DefaultUriDataSource(context, null, userAgent)
        val sampleSource = ExtractorSampleSource(
            uri,
            dataSource,
            allocator,
            BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE)
        audioTrackRenderer = MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT)
        exoPlayer.prepare(audioTrackRenderer)
        // Seeking to 0 and setting playWhenReady makes playback start as soon as enough has been
        // buffered.
        exoPlayer.seekTo(0)
        exoPlayer.setPlayWhenReady(true)
    }

    override fun resume() {
        if (isReleased) {
            return
        }

        exoPlayer.setPlayWhenReady(true)
    }

    override fun pause() {
        if (isReleased) {
            return
        }

        exoPlayer.setPlayWhenReady(false)
    }

    override fun stop() {
        if (isReleased) {
            return
        }

        // Dropping the renderer turns later setVolume calls into no-ops until the next play.
        audioTrackRenderer = null
        exoPlayer.stop()
    }

    override fun setVolume(volume: Int) {
        if (isReleased) {
            return
        }

        audioTrackRenderer?.let {
            // Maps a 0–100 volume to ExoPlayer's 0.0–1.0 gain; for example, 40 becomes 0.4.
            exoPlayer.sendMessage(it, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume / 100F)
        }
    }

    override fun destroy() {

        // Detaches the forwarding listener before releasing the player, so later player callbacks
        // do not reach the AudioPlayerListeners.
        exoPlayer.removeListener(listener)
        exoPlayer.release()
        isReleased = true
    }

    override fun addListener(audioPlayerListener: AudioPlayerListener) {
        // Listeners added or removed after destroy are ignored.
        if (isReleased) {
            return
        }

        audioPlayerListeners.add(audioPlayerListener);
    }

    override fun removeListener(audioPlayerListener: AudioPlayerListener) {
        if (isReleased) {
            return
        }

        audioPlayerListeners.remove(audioPlayerListener);
    }

    override fun getDuration(): Long {
        if (isReleased) {
            // -1 signals that a released player has no duration or position.
            return -1
        }

        return exoPlayer.duration
    }

    override fun getCurrentPosition(): Long {
        if (isReleased) {
            return -1
        }

        return exoPlayer.currentPosition
    }

    override fun getPlaybackState(): Int {
        if (isReleased) {
            return ExoPlayer.STATE_IDLE
        }

        return exoPlayer.playbackState
    }

    override fun getPlayWhenReady(): Boolean {
        if (isReleased) {
            return false
        }

        return exoPlayer.playWhenReady
    }
}
