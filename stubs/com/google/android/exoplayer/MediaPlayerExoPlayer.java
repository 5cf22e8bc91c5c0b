/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which Maven Central does not serve:
 * only the members ExoAudioPlayer calls. The playing is handed on to android.media.MediaPlayer
 * (see MediaPlayerExoPlayer), so the stream URL is really opened and played.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player behind {@link ExoPlayer.Factory#newInstance}: plays the URI of its audio renderer's
 * sample source with a MediaPlayer (prepared asynchronously, with the data source's user agent)
 * and reports the MediaPlayer's course as ExoPlayer states: preparing until prepared, then
 * ready (buffering while the MediaPlayer buffers), ended on completion, idle after stop or an
 * error.
 */
final class MediaPlayerExoPlayer implements ExoPlayer {

    private final Handler handler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    private MediaPlayer mediaPlayer;
    private MediaCodecAudioTrackRenderer renderer;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long pendingSeekMs;

    MediaPlayerExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        // Only the last MediaCodecAudioTrackRenderer given is played and every other renderer is
        // dropped; without one whose source is an ExtractorSampleSource the player fails, unlike
        // ExoPlayer, which prepares each renderer it is given.
        releaseMediaPlayer();
        renderer = null;
        if (renderers != null) {
            for (TrackRenderer trackRenderer : renderers) {
                if (trackRenderer instanceof MediaCodecAudioTrackRenderer) {
                    renderer = (MediaCodecAudioTrackRenderer) trackRenderer;
                }
            }
        }
        if (renderer == null || !(renderer.getSource() instanceof ExtractorSampleSource)) {
            postError(new ExoPlaybackException("No audio renderer with an extractor source"));
            return;
        }
        renderer.setPlayer(this);
        ExtractorSampleSource source = (ExtractorSampleSource) renderer.getSource();

        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                applyVolume(renderer);
                if (pendingSeekMs > 0) {
                    mp.seekTo((int) pendingSeekMs);
                }
                pendingSeekMs = 0;
                if (playWhenReady) {
                    mp.start();
                }
                // The state goes straight from preparing to ready here, whereas ExoPlayer 1.x
                // passes through buffering before it is ready.
                setState(STATE_READY);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    setState(STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
                }
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer && prepared) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        setState(STATE_BUFFERING);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        setState(STATE_READY);
                    }
                }
                return false;
            }
        });

        setState(STATE_PREPARING);
        try {
            DataSource dataSource = source.getDataSource();
            if (dataSource instanceof DefaultUriDataSource && ((DefaultUriDataSource) dataSource).getContext() != null) {
                DefaultUriDataSource uriDataSource = (DefaultUriDataSource) dataSource;
                Context context = uriDataSource.getContext();
                Map<String, String> headers = new HashMap<>();
                if (uriDataSource.getUserAgent() != null) {
                    headers.put("User-Agent", uriDataSource.getUserAgent());
                }
                player.setDataSource(context, source.getUri(), headers);
            } else {
                player.setDataSource(source.getUri().toString());
            }
            player.prepareAsync();
        } catch (Exception e) {
            final ExoPlaybackException error = new ExoPlaybackException(e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (player == mediaPlayer) {
                        fail(error);
                    }
                }
            });
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && mediaPlayer != null) {
            if (playWhenReady && playbackState != STATE_ENDED) {
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        // Both callbacks run at once on the caller's thread, unlike ExoPlayer, which calls
        // onPlayWhenReadyCommitted only after its playback thread has taken the change.
        for (Listener listener : listeners) {
            listener.onPlayWhenReadyCommitted();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void stop() {
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        renderer = null;
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            // The message is handled at once on the caller's thread, unlike ExoPlayer, which
            // delivers sendMessage on its playback thread.
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            fail(e);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public long getDuration() {
        if (!prepared || mediaPlayer == null) {
            return UNKNOWN_TIME;
        }
        int duration = mediaPlayer.getDuration();
        // live streams have no duration
        return duration > 0 ? duration : UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        if (!prepared || mediaPlayer == null) {
            return pendingSeekMs;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Sets the volume of the given renderer on the MediaPlayer, if it is the one playing.
     */
    void applyVolume(MediaCodecAudioTrackRenderer target) {
        if (target != null && target == renderer && prepared && mediaPlayer != null) {
            mediaPlayer.setVolume(target.getVolume(), target.getVolume());
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void postError(final ExoPlaybackException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fail(error);
            }
        });
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
        prepared = false;
        pendingSeekMs = 0;
    }
}
