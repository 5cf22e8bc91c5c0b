/*
 * Callback for player state changes, which come with playWhenReady, and for errors.
 */
package de.ralnelin.audio.player;

public interface AudioPlayerListener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    void onPlayerError();
}
