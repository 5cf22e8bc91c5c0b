/*
 * Wraps the system AudioManager to request and give up audio focus for one listener, with a stream
 * type and duration hint that default to music and full gain. requestAudioFocus and
 * abandonAudioFocus both pass the same stored listener, which is how the system matches a release
 * to the earlier request. The setters only affect later requests, so focus already held keeps the
 * stream and hint it was requested with.
 */
package de.ralnelin.audio.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager {
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;
    private int streamType = AudioManager.STREAM_MUSIC;
    private int durationHint = AudioManager.AUDIOFOCUS_GAIN;

    public AudioFocusManager(Context context, AudioManager.OnAudioFocusChangeListener listener, int streamType, int durationHint) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
        this.streamType = streamType;
        this.durationHint = durationHint;
    }

    public AudioFocusManager(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this(context, listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(listener, streamType, durationHint);
        // Any result other than granted, such as a failed request, reads as false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(listener);
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getDurationHint() {
        return durationHint;
    }

    public void setDurationHint(int durationHint) {
        this.durationHint = durationHint;
    }
}
