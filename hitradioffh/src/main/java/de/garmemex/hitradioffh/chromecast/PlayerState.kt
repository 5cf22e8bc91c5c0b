package de.garmemex.hitradioffh.chromecast

import com.google.android.gms.cast.MediaStatus

/**
 * Player state of the cast receiver.
 */
sealed class PlayerState {
    object IDLE : PlayerState()
    object PLAYING : PlayerState()
    object BUFFERING : PlayerState()
    object PAUSED : PlayerState()
    object STOPPED : PlayerState()
    object FINISHED : PlayerState()
    object ERROR : PlayerState()
    object UNKNOWN : PlayerState()

    override fun toString(): String = javaClass.simpleName

    companion object {
        /**
         * Maps a receiver's media status; an idle player tells by its idle reason whether the
         * stream finished, was stopped or failed.
         */
        fun from(playerState: Int, idleReason: Int): PlayerState = when (playerState) {
            MediaStatus.PLAYER_STATE_PLAYING -> PLAYING
            MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_LOADING -> BUFFERING
            MediaStatus.PLAYER_STATE_PAUSED -> PAUSED
            MediaStatus.PLAYER_STATE_IDLE -> when (idleReason) {
                MediaStatus.IDLE_REASON_FINISHED -> FINISHED
                MediaStatus.IDLE_REASON_CANCELED, MediaStatus.IDLE_REASON_INTERRUPTED -> STOPPED
                MediaStatus.IDLE_REASON_ERROR -> ERROR
                else -> IDLE
            }
            else -> UNKNOWN
        }
    }
}

data class ChromeCastPlayerState(val state: PlayerState)
