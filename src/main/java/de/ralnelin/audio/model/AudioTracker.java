/*
 * Hears player events through AudioPlayerListener and is started with the application, the player
 * and a stream URI. Release receives one of the three reason codes declared here.
 */
package de.ralnelin.audio.model;

import android.app.Application;
import android.net.Uri;

import de.ralnelin.audio.player.AudioPlayer;
import de.ralnelin.audio.player.AudioPlayerListener;

public interface AudioTracker extends AudioPlayerListener {

    public static final int RELEASE_REASON_TRACK_ENDED = 1;
    public static final int RELEASE_REASON_PLAY_NEXT = 2;
    public static final int RELEASE_REASON_PLAYER_STOPPED = 3;

    void start(Application application, AudioPlayer audioPlayer, Uri uri);

    void release(int releaseReason);
}
