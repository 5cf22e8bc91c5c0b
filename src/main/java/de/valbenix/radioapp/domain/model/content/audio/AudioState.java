/*
 * Mutable playback record for one audio item: player state, duration, current and seek positions,
 * and a formatted position string.
 */
package de.valbenix.radioapp.domain.model.content.audio;

import de.valbenix.radioapp.controller.interfaces.IMediaPlayerController;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AudioState {

    /**
     * Limited to the PlaybackState int constants; it stays 0 until setState is called.
     */
    @IMediaPlayerController.PlaybackState
    private int state;

    private int duration;

    private int currentPosition;

    private int seekToPosition;

    public AudioState() {
    }

    @IMediaPlayerController.PlaybackState
    public int getState() {
        return state;
    }

    public void setState(@IMediaPlayerController.PlaybackState int state) {
        this.state = state;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getSeekToPosition() {
        return seekToPosition;
    }

    public void setSeekToPosition(int seekToPosition) {
        this.seekToPosition = seekToPosition;
    }

    // playback state 2 means playing
    public boolean isPlaying() {
        return state == 2;
    }

    /**
     * Formats currentPosition, read as milliseconds, through getDisplayTime.
     */
    public String getDisplayCurrentPosition() {
        return getDisplayTime(currentPosition);
    }

    /**
     * Splits millis into whole minutes and leftover seconds, both zero-padded to two digits. For
     * example, 125000 gives 2 minutes and 125 - 120 = 5 seconds, so "02:05"; 100 minutes or more
     * prints three digits, such as "100:00".
     */
    private String getDisplayTime(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
