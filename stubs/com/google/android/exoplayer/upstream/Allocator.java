/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which Maven Central does not serve:
 * only the members ExoAudioPlayer calls. The playing is handed on to android.media.MediaPlayer
 * (see MediaPlayerExoPlayer), so the stream URL is really opened and played.
 */
package com.google.android.exoplayer.upstream;

/**
 * Gives the buffer memory of a sample source; MediaPlayer keeps its own buffers.
 */
public interface Allocator {
}
