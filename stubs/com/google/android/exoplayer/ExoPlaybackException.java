/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which Maven Central does not serve:
 * only the members ExoAudioPlayer calls. The playing is handed on to android.media.MediaPlayer
 * (see MediaPlayerExoPlayer), so the stream URL is really opened and played.
 */
package com.google.android.exoplayer;

/**
 * An error of the player: the stream could not be opened or played.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
