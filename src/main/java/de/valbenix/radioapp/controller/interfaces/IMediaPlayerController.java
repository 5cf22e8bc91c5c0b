/*
 * Contract for playing, toggling, seeking and stopping Audio items and querying their playing
 * state. Registered Callback listeners are told about per-audio state updates and about a global
 * stop.
 */
package de.valbenix.radioapp.controller.interfaces;

import de.valbenix.radioapp.domain.model.content.audio.Audio;

/**
 * Media player controller.
 */
public interface IMediaPlayerController {

    /**
     * Integer playback states, kept as constants inside an annotation type.
     */
    @interface PlaybackState {
        int IDLE = 0;
        int PREPARING = 1;
        int PLAYING = 2;
    }

    void play(Audio audio);

    void togglePlay(Audio audio);

    void stopAll();

    void seekTo(Audio audio, int position);

    boolean isPlaying(Audio audio);

    void updateState(Audio audio);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void setScreenTrackingName(String name);

    interface Callback {
        void onUpdateAudioState(Audio audio);

        void onStopAll();
    }

    Audio getCurrentPlayingAudio();
}
