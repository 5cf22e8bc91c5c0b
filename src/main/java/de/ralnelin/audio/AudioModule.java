package de.ralnelin.audio;

import android.support.annotation.Nullable;

import de.ralnelin.audio.player.AudioPlayer;

/**
 * AudioService calls these once, in onCreate. A null AudioPlayer makes the service throw; a null
 * controller just turns off that feature.
 */
public interface AudioModule {
    /**
     * Create new instance of AudioPlayer
     */
    AudioPlayer createAudioPlayer();

    /**
     * Create media session controller
     * @return the controller or null
     */
    @Nullable
    MediaSessionController provideMediaSessionController();

    /**
     * Create notification controller
     * @return controller or null
     */
    @Nullable
    NotificationController provideNotificationController();

    /**
     * Audio output controller to be aware of your output stream
     * @return implementation or null if not used
     */
    @Nullable
    AudioOutputController provideAudioOutputController();
}
