/*
 * Abstracts a player driven by a URI and the play, stop, resume and pause commands. State is read
 * back as one of the STATE constants together with getPlayWhenReady, and registered listeners have
 * changes pushed to them.
 */
package de.ralnelin.audio.player;

import android.net.Uri;

public interface AudioPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_PAUSED_OR_PLAYING = 4;
    public static final int STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1L;

    void play(Uri url);

    void stop();

    void resume();

    void pause();

    void setVolume(int volume);

    void destroy();

    int getPlaybackState();

    boolean getPlayWhenReady();

    long getCurrentPosition();

    long getDuration();

    void addListener(AudioPlayerListener listener);

    void removeListener(AudioPlayerListener listener);
}
