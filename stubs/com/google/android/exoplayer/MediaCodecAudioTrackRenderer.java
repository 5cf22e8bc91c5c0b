/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which Maven Central does not serve:
 * only the members ExoAudioPlayer calls. The playing is handed on to android.media.MediaPlayer
 * (see MediaPlayerExoPlayer), so the stream URL is really opened and played.
 */
package com.google.android.exoplayer;

/**
 * The audio renderer: plays the audio of its sample source at its volume.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    /**
     * Message type: the volume, a Float from 0 to 1.
     */
    public static final int MSG_SET_VOLUME = 1;

    private final SampleSource source;
    private float volume = 1f;
    private MediaPlayerExoPlayer player;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector) {
        this.source = source;
    }

    SampleSource getSource() {
        return source;
    }

    float getVolume() {
        return volume;
    }

    void setPlayer(MediaPlayerExoPlayer player) {
        this.player = player;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
            if (player != null) {
                player.applyVolume(this);
            }
        }
    }
}
