/*
 * Intercepts ExoPlayer control commands for AudioPlayerService and routes them by mode. While a
 * Chromecast session is connected, play and pause are launched as cast coroutines on the service
 * scope, and the local player is left alone. Otherwise commands update the repository's podcast
 * position, playing flags and tracking, then delegate to DefaultControlDispatcher. Next and
 * previous always go to the notification manager. Fast forward and rewind go there too outside
 * auto-playlist mode. Starting playback re-prepares the player from the current media
 * description's stream URI.
 */
package de.garmemex.hitradioffh.audio

import android.net.Uri
import com.google.android.exoplayer2.C.TIME_UNSET
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player
import de.garmemex.hitradioffh.App
import de.garmemex.hitradioffh.chromecast.PlayerState
import de.garmemex.hitradioffh.chromecast.isConnected
import de.garmemex.hitradioffh.tracking.trackPodcast
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The increments only take effect through the super calls in the auto-playlist fast forward and
 * rewind paths.
 */
class ServiceControlDispatcher(private val playerService: AudioPlayerService, fastForwardIncrementMs: Long, rewindIncrementMs: Long) :
    DefaultControlDispatcher(fastForwardIncrementMs, rewindIncrementMs) {

    override fun dispatchStop(player: Player, reset: Boolean): Boolean {
        Timber.d("dispatchStop")
        return super.dispatchStop(player, reset)
    }

    override fun dispatchSeekTo(player: Player, windowIndex: Int, positionMs: Long): Boolean {
        Timber.d("buildControlDispatcher: dispatchSeekTo :: $positionMs")
        // Only a paused podcast stores the target by hand. The repository gets seconds and whole
        // milliseconds, so 90500 ms becomes 90.5 and 90500.
        if (!player.isPlaying && playerService.mediaQueueRepository.isPodcastMode()) {
            playerService.podcastCurrentPlayerPositionInMs = positionMs
            playerService.mediaQueueRepository.updateCurrentPodcastPlaybackPosition(playerService.podcastCurrentPlayerPositionInMs / 1000.0)
            playerService.mediaQueueRepository.podcastPastMilliseconds = positionMs.toInt()
        }
        // The cast seek runs asynchronously, and the local player is still sought below.
        if (playerService.chromeCastManager.chromeCastState.value.isConnected()) {
            playerService.serviceScope.launch {
                seekCastPlayback(playerService, positionMs)
            }
        }

        // Every seek, paused or not, casting or not, is reported as a scrub.
        playerService.mediaQueueRepository.onPlayerScrubEvent()
        return super.dispatchSeekTo(player, windowIndex, positionMs)
    }

    override fun dispatchNext(player: Player): Boolean {
        Timber.d("dispatchNext :: ControlDispatcher")
        // Returns true even when the manager is null, so the command counts as handled without
        // touching the player.
        playerService.playerNotificationManager?.next()
        return true
    }

    override fun dispatchPrevious(player: Player): Boolean {
        Timber.d("dispatchPrevious :: ControlDispatcher")
        playerService.playerNotificationManager?.previous()
        return true
    }

    override fun dispatchFastForward(player: Player): Boolean {
        // While casting, fast forward is swallowed but reported as handled.
        if (playerService.chromeCastManager.chromeCastState.value.isConnected()) {
            return true
        }

        Timber.d("dispatchFastForward :: ControlDispatcher")
        // Uses the stock increment-based seek, marks user interaction and tracks a forward event.
        // The event carries the current item's sublabel and label, or blanks when there is no
        // item.
        if (playerService.mediaQueueRepository.isAutoPlaylistMode) {
            super.dispatchFastForward(player)
            playerService.mediaQueueRepository.setUserInteracted(true)

            // When paused, the new position is copied to the service so a later play starts there.
            if (!player.isPlaying) {
                playerService.podcastCurrentPlayerPositionInMs = player.currentPosition
            }

            val item = playerService.mediaQueueRepository.getCurrentAutoQueueItem()

            trackPodcast(
                (playerService.application as App).tracker,
                "forward",
                item?.sublabel ?: "",
                item?.label ?: "",
                "car"
            )
            return true
        }

        // Outside auto-playlist mode the configured increment is ignored in favour of a ten-second
        // jump.
        playerService.playerNotificationManager?.tenSecondsForward()
        return true
    }

    override fun dispatchRewind(player: Player): Boolean {
        Timber.d("dispatchRewind :: ControlDispatcher")
        if (playerService.chromeCastManager.chromeCastState.value.isConnected()) {
            return true
        }
        // Mirrors fast forward, tracked as back.
        if (playerService.mediaQueueRepository.isAutoPlaylistMode) {
            super.dispatchRewind(player)
            playerService.mediaQueueRepository.setUserInteracted(true)

            if (!player.isPlaying) {
                playerService.podcastCurrentPlayerPositionInMs = player.currentPosition
            }

            val item = playerService.mediaQueueRepository.getCurrentAutoQueueItem()
            trackPodcast(
                (playerService.application as App).tracker,
                "back",
                item?.sublabel ?: "",
                item?.label ?: "",
                "car"
            )
            return true
        }

        playerService.playerNotificationManager?.tenSecondsBack()
        return true
    }

    override fun dispatchSetPlayWhenReady(mediaPlayer: Player, playWhenReady: Boolean): Boolean {
        Timber.d("buildControlDispatcher: dispatchSetPlayWhenReady: $playWhenReady")
        // Resuming from PAUSED happens only for video or podcast. IDLE, STOPPED or FINISHED starts
        // a fresh cast playback. Any other state, or a null player state, changes nothing. A pause
        // picks pausePodcast or pauseWebRadio by mode.
        if (playerService.chromeCastManager.chromeCastState.value.isConnected()) {
            if (playWhenReady) {
                if (playerService.chromeCastManager.playerState.value?.state == PlayerState.PAUSED) {
                    if (playerService.mediaQueueRepository.isVideoMode() || playerService.mediaQueueRepository.isPodcastMode()) {
                        playerService.serviceScope.launch {
                            resumeFromPaused(playerService)
                        }
                    }
                    //don't do anything if webradio is playing
                } else if (playerService.chromeCastManager.playerState.value?.state == PlayerState.IDLE
                    || playerService.chromeCastManager.playerState.value?.state == PlayerState.STOPPED
                    || playerService.chromeCastManager.playerState.value?.state == PlayerState.FINISHED
                ) {
                    playerService.serviceScope.launch {
                        startPlayback(playerService)
                    }
                }
            } else {
                if (playerService.mediaQueueRepository.isVideoMode() || playerService.mediaQueueRepository.isPodcastMode()) {
                    playerService.serviceScope.launch {
                        pausePodcast(playerService)
                    }
                } else {
                    playerService.serviceScope.launch {
                        pauseWebRadio(playerService)
                    }
                }
            }
            // Returning true without calling super keeps the local player's playWhenReady
            // unchanged while casting.
            return true
        }

        if (playWhenReady) {

            // In auto-playlist mode only an item that reports being a podcast episode counts; a
            // null item does not.
            val isPodcast = playerService.mediaQueueRepository.isPodcastMode() || (playerService.mediaQueueRepository.isAutoPlaylistMode
                    && playerService.mediaQueueRepository.getCurrentAutoQueueItem()?.isPodcastEpisode() == true)

            // Podcasts and an already playing stream keep their position. A paused live stream
            // seeks to TIME_UNSET, the window's default position, instead of resuming where it
            // paused.
            if (isPodcast || mediaPlayer.isPlaying) {
                Timber.d("dispatchSetPlayWhenReady :: set podcastCurrentPlayerPositionInMs = ${mediaPlayer.currentPosition}")
                playerService.podcastCurrentPlayerPositionInMs = mediaPlayer.currentPosition
            } else {
                // Jump to the default position of the current window
                mediaPlayer.seekTo(TIME_UNSET)
            }

            val mediaDescription = playerService.mediaQueueRepository.getCurrentMediaDescription()


            // An empty extras bundle, a null URI or a blank URI aborts with false before
            // preparing. A null extras bundle alone does not abort.
            if (mediaDescription.extras?.isEmpty == true ||mediaDescription.mediaUri == null ||  mediaDescription.mediaUri.toString().isBlank()) {
                Timber.e("dispatchSetPlayWhenReady :: MediaDescription is empty!! Can't play!")
                return false
            }

            val uri = Uri.parse(playerService.getStreamUriFromMediaDescription(mediaDescription))

            Timber.d("dispatchSetPlayWhenReady: uri $uri")
            Timber.d("dispatchSetPlayWhenReady: ${playerService.mediaQueueRepository.getCurrentMediaDescription().title}")
            Timber.d("dispatchSetPlayWhenReady: shouldPlayAlarm ${playerService.shouldPlayAlarm}")
            Timber.d("dispatchSetPlayWhenReady: podcastCurrentPlayerPositionInMs ${playerService.podcastCurrentPlayerPositionInMs}")

            // The player receives the value preparePlayerFromUri returns, not the requested one.
            // The alarm flag is cleared right after, so it applies to one start only.
            val shouldPlayWhenReady = playerService.preparePlayerFromUri(uri, playerService.shouldPlayAlarm)
            playerService.shouldPlayAlarm = false

            // Only news or traffic items republish the queue.
            if (playerService.mediaQueueRepository.isAutoPlaylistMode){
                when{
                    playerService.mediaQueueRepository.getCurrentAutoQueueItem()?.isNewsOrTrafficItem() == true -> {
                        playerService.publishQueue()
                    }
                }
            }
            // Stores the requested value, which can differ from what the player was given.
            playerService.mediaQueueRepository.reallyPlaying = playWhenReady
            return super.dispatchSetPlayWhenReady(mediaPlayer, shouldPlayWhenReady)
        }

        // Every local pause stops the preroll countdown first.
        playerService.stopPrerollCountdown()

        // Anything that is neither podcast mode nor a podcast episode in the auto queue is handled
        // as web radio. It clears webRadioWasPlaying and is paused directly, with no position
        // saved.
        if (!playerService.mediaQueueRepository.isPodcastMode() && playerService.mediaQueueRepository.getCurrentAutoQueueItem()?.isPodcastEpisode() != true) {
            playerService.mediaQueueRepository.webRadioWasPlaying = false
            playerService.mediaQueueRepository.reallyPlaying = playWhenReady
            return super.dispatchSetPlayWhenReady(mediaPlayer, playWhenReady)
        }

        val mediaDescription = playerService.mediaQueueRepository.getCurrentMediaDescription()
        val uri = Uri.parse(playerService.getStreamUriFromMediaDescription(mediaDescription))

        // The player is re-prepared only when the current episode's URI differs from
        // lastPodcastUri.
        if (playerService.lastPodcastUri != uri.toString()) {
            playerService.preparePlayerFromUri(uri)
        }

        // A finished episode restarts from the beginning
        playerService.podcastCurrentPlayerPositionInMs = if (
                mediaPlayer.duration == TIME_UNSET
                || mediaPlayer.duration <= 0
                || mediaPlayer.currentPosition < mediaPlayer.duration
            ) mediaPlayer.currentPosition else 0
        // Saved as int milliseconds and as seconds, so 120000 becomes 120.0, before the pause
        // reaches the player.
        playerService.mediaQueueRepository.podcastPastMilliseconds = playerService.podcastCurrentPlayerPositionInMs.toInt()
        playerService.mediaQueueRepository.updateCurrentPodcastPlaybackPosition(playerService.podcastCurrentPlayerPositionInMs / 1000.0)
        Timber.d("dispatchSetPlayWhenReady: set podcastCurrentPlayerPositionInMs ${playerService.podcastCurrentPlayerPositionInMs}")
        playerService.mediaQueueRepository.reallyPlaying = playWhenReady
        return super.dispatchSetPlayWhenReady(mediaPlayer, playWhenReady)
    }
}
