/*
 * Plays a queue of AudioStream items through the AudioPlayer that the application's AudioModule
 * supplies, and exposes that playback to media session and media browser clients. Start intents
 * arrive through onStartCommand and handleIntent: "player.play" replaces the playlist from the
 * "data" extra, and playNext then takes its head and hands it to onPlay, which requests audio
 * focus, acquires locks, starts the player and an optional tracker. Player callbacks come back
 * through audioPlayerListener to onPlayerStateChanged, which maps them to PlaybackStateCompat
 * states for the MediaSessionController and moves to the next stream when a track ends. Audio
 * focus, network and audio output events, as well as media session callbacks, pause, duck, resume,
 * restart or stop playback through the same private methods. onCreate fails with an exception
 * unless the application provides a module and a player, and onDestroy undoes its registrations
 * and releases the managers.
 */
package de.ralnelin.audio;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import de.ralnelin.android.logger.Log;
import de.ralnelin.audio.locks.LockManager;
import de.ralnelin.audio.model.AudioStream;
import de.ralnelin.audio.model.AudioTracker;
import de.ralnelin.audio.player.AudioPlayer;
import de.ralnelin.audio.player.AudioPlayerCallback;
import de.ralnelin.audio.player.AudioPlayerListener;
import de.ralnelin.audio.util.AudioFocusManager;
import de.ralnelin.audio.util.CarUtil;

import io.reactivex.functions.Consumer;

import java.util.List;

public class AudioService extends MediaBrowserServiceCompat {
    private static final String TAG = "AudioService";
    /**
     * Volumes passed to AudioPlayer.setVolume: the ducked value while another app holds focus that
     * lets this one duck, and the full value otherwise.
     */
    public static final int VOLUME_DUCKED = 30;
    public static final int VOLUME_FULL = 100;
    private LockManager lockManager;
    private AudioFocusManager audioFocusManager;
    /**
     * The session and the three controllers may each be null when the AudioModule provides none,
     * so every use of them is guarded.
     */
    @Nullable
    private MediaSessionCompat mediaSessionCompat;
    @Nullable
    private NotificationController notificationController;
    @Nullable
    private MediaSessionController mediaSessionController;
    @Nullable
    private AudioOutputController audioOutputController;
    /**
     * Holds the streams still waiting to play. playNext removes the head, so the currently playing
     * stream is no longer in the list; the field is null after an empty play intent or after
     * onDestroy.
     */
    protected List<AudioStream> playlist;
    private NetworkStateController networkStateController;
    private AudioPlayer audioPlayer;
    /**
     * Set by a player error and cleared when the player reports a state other than idle, or when a
     * reconnect restarts the stream.
     */
    private boolean isPlayerErrorState;
    /**
     * True only while this service itself paused playback because the network dropped, so that a
     * reconnect resumes only that pause.
     */
    private boolean isInNetworkLostPause;
    private AudioTracker currentAudioTracker;
    private AudioStream currentAudioStream;
    /**
     * The startId of the most recent start request, passed to stopSelf by the stop paths; it is -1
     * until the first onStartCommand.
     */
    private int latestPlayServiceId = -1;
    /**
     * A value of 0 from the AudioOutputController pauses playback but keeps audio focus; any other
     * value is ignored.
     */
    private Consumer<Long> audioOutputEventConsumer = new Consumer<Long>() {
        @Override
        public void accept(Long aLong) throws Exception {
            if (aLong == 0L) {
                onPausePlaybackWithoutLosingAudioFocus();
            }
        }
    };

    /**
     * Checked after a play intent: true when no stream is current, which lets handleIntent end
     * that start request.
     */
    public boolean canStopSelf() {
        return currentAudioStream == null;
    }

    private final AudioPlayerListener audioPlayerListener = new AudioPlayerListener() {

        @Override
        public void onPlayerError() {
            if (currentAudioTracker != null) {
                currentAudioTracker.onPlayerError();
            }
            AudioPlayerCallback.error(getApplication());
            isPlayerErrorState = true;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            AudioService.this.onPlayerStateChanged(playWhenReady, playbackState);
            // 1 = player idle
            if (1 != playbackState) {
                isPlayerErrorState = false;
            }
        }
    };
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange() called with: focusChange = [" + focusChange + "]");
            if (audioPlayer == null) {
                Log.i(TAG, "onAudioFocusChange: mediaPlayer is null");
                return;
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                // The gain cases fall through: after resuming they also restore full volume, while
                // MAY_DUCK on its own only restores the volume.
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    onResumePlayback();
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    audioPlayer.setVolume(VOLUME_FULL);
                    break;
                // LOSS_TRANSIENT falls through too: it pauses but keeps focus and also lowers the
                // volume to VOLUME_DUCKED, and a later gain event resumes and restores it.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    onPausePlaybackWithoutLosingAudioFocus();
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    audioPlayer.setVolume(VOLUME_DUCKED);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss stops playback fully, which also abandons focus.
                    stop("audioFocusChangeListener AUDIOFOCUS_LOSS");
                    break;
            }
        }
    };

    private NetworkStateController.NetworkStateChangeListener networkStateChangeListener = new NetworkStateController.NetworkStateChangeListener() {
        @Override
        public void onNetworkStateChange(boolean isConnected) {
            // A reconnect after a player error restarts the current stream and skips the pause or
            // resume logic.
            if (restartStreamOnErrorConnected(isConnected)) {
                return;
            }
            pauseOrResumeOnNetworkStateChange(isConnected);
        }
    };
    /**
     * Requests from media controllers reach the service here; what to play is left to
     * mediaSessionController, while pause and stop are handled locally.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            android.util.Log.d(TAG, "onPlayFromSearch() called with: query = [" + query + "], extras = [" + extras + "]");
            if(mediaSessionController != null) {
                mediaSessionController.onPlayFromSearch(query, extras);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(TAG, "onPlayFromMediaId() called with: mediaId = [" + mediaId + "], extras = [" + extras + "]");
            if(mediaSessionController != null) {
                mediaSessionController.onPlayFromMediaId(mediaId, extras);
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            boolean resumed = onResumePlayback();
            // If nothing was resumed, because focus was denied or no stream is current, the
            // controller is asked to play its current item, but only in car UI mode.
            if (!resumed && CarUtil.isCarUiMode(getApplicationContext()) && mediaSessionController != null) {
                mediaSessionController.onPlayCurrent();
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            if(mediaSessionController != null) {
                mediaSessionController.onSkipToNext();
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if(mediaSessionController != null) {
                mediaSessionController.onSkipToPrevious();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            onPausePlayback();
        }

        @Override
        public void onStop() {
            super.onStop();
            stop("mediaSessionCallback onStop");
            // Ends the service using the most recent startId, so the stop also covers the latest
            // start request.
            stopSelf(latestPlayServiceId);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() called");
        // Fails fast when the application is not an AudioModuleProvider or when it yields a null
        // module or null player; the controllers are allowed to be null.
        if (!(getApplication() instanceof AudioModuleProvider)) {
            throw new IllegalArgumentException("Service depends on AudioModule. implement AudioModuleProvider in your application.");
        }
        AudioModule audioModule = ((AudioModuleProvider) getApplication()).provideAudioModule();
        if (audioModule == null) {
            throw new NullPointerException("Service depends on AudioModule. Your AudioModuleProvider in your application provide AudioModule as null.");
        }
        this.audioPlayer = audioModule.createAudioPlayer();

        if (audioPlayer == null) {
            throw new NullPointerException("Service depends on AudioPlayer. provide AudioPlayer in your AudioModule");
        }

        this.mediaSessionController = audioModule.provideMediaSessionController();
        this.notificationController = audioModule.provideNotificationController();
        this.audioOutputController = audioModule.provideAudioOutputController();


        if (this.mediaSessionController != null && this.notificationController != null) {
            // Lets the notification follow media controller changes; onDestroy removes this
            // callback again.
            this.mediaSessionController.addMediaControllerCallback(notificationController);
        }

        if (this.audioOutputController != null) {
            this.audioOutputController.register(audioOutputEventConsumer);
        }

        audioPlayer.addListener(audioPlayerListener);
        // The managers must exist before any play intent arrives, because onPlay and the ended
        // case use audioFocusManager without a null check.
        initManager();
        networkStateController = new NetworkStateController(this, networkStateChangeListener);

        if (this.mediaSessionController != null) {
            this.mediaSessionCompat = this.mediaSessionController.createMediaSession(getApplicationContext());
            // The controller is told about the session even when createMediaSession returned null.
            this.mediaSessionController.onMediaSession(mediaSessionCompat);

            if (mediaSessionCompat != null) {
                // The token is set and the callback attached only for a real session, so browser
                // clients and transport controls reach mediaSessionCallback.
                setSessionToken(mediaSessionCompat.getSessionToken());
                mediaSessionCompat.setCallback(mediaSessionCallback);
            }
        }

        if (notificationController != null) {
            notificationController.onServiceCreate(this);
        } else {
            Log.e(TAG, "NOTIFICATION CONTROLLER IS NULL");
        }
    }

    private void initManager() {
        lockManager = new LockManager(getApplicationContext());
        audioFocusManager = new AudioFocusManager(getApplicationContext(), audioFocusChangeListener);
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate in turn; lockManager and audioFocusManager are used without null checks
        // because onCreate always creates them.
        super.onDestroy();
        Log.d(TAG, "onDestroy() called");
        // 3 = player stopped
        releaseTracker(3);
        if (notificationController != null) {
            notificationController.onServiceDestroy(this);
        }

        if (mediaSessionCompat != null) {
            mediaSessionCompat.release();
        }

        if (mediaSessionController != null) {
            if(notificationController != null) {
                mediaSessionController.removeMediaControllerCallback(notificationController);
            }

            // Passing null tells the controller that the session has been released.
            mediaSessionController.onMediaSession(null);
            mediaSessionController = null;
        }

        if(networkStateController != null) {
            networkStateController.release();
            networkStateController = null;
        }

        if(this.audioOutputController != null) {
            this.audioOutputController.unregister();
        }

        releaseLockManager();

        audioFocusManager.abandonAudioFocus();
        audioFocusManager = null;
        if (audioPlayer != null) {
            audioPlayer.removeListener(audioPlayerListener);
            audioPlayer.destroy();
            audioPlayer = null;
        }

        // Clearing the current stream makes canStopSelf true.
        currentAudioStream = null;
        playlist = null;
    }

    private void releaseLockManager() {
        lockManager.release();
        lockManager = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The startId is recorded before handling, so a stop intent handled in this same call
        // already sees it.
        latestPlayServiceId = startId;
        handleIntent(intent, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    protected void handleIntent(Intent intent, int startId) {
        Log.d(TAG, "handleIntent() called with: intent = [" + intent + "]");
        // A null intent, or one without an action, ends only this start request.
        if (intent == null || intent.getAction() == null) {
            Log.w(TAG, "stop self on handleIntent bad null intent.");
            stopSelf(startId);
            return;
        }
        final String action = intent.getAction();
        switch (action) {
            case "player.play":
                onPlayIntent(intent);
                // For example, a play intent with an empty list while nothing is playing leaves no
                // current stream, so this start request ends at once.
                if (canStopSelf()) {
                    stopSelfResult(startId);
                }
                break;
            case "player.stop":
                onStopIntent(intent);
                stopSelf(latestPlayServiceId);
                break;
            case "player.request.state":
                if (audioPlayer != null) {
                    // Reports the player's current state on request, without changing anything.
                    AudioPlayerCallback.currentState(AudioService.this, audioPlayer.getPlayWhenReady(), audioPlayer.getPlaybackState());
                }
                break;
        }
    }

    public void onPlayIntent(Intent intent) {
        Log.d(TAG, "onPlayIntent() called with: intent = [" + intent + "]");
        // The "data" extra replaces the whole playlist. An empty or missing list clears the queue
        // but leaves a stream that is already playing untouched.
        List<AudioStream> audioStreams = intent.getParcelableArrayListExtra("data");
        if (audioStreams == null || audioStreams.size() == 0) {
            playlist = null;
            return;
        }
        playlist = audioStreams;
        playNext();

    }

    protected void onPlay(AudioStream audioStream) {
        Log.d(TAG, "onPlay()");
        // If focus is denied, nothing starts, although playNext has already made the stream
        // current.
        final boolean audioFocusGranted = audioFocusManager.requestAudioFocus();

        if (audioFocusGranted) {
            // 2 = play next
            releaseTracker(2);
            // Locks are taken before playback starts; stop, or playNext on an empty queue,
            // releases them.
            acquireLocks();
            audioPlayer.play(audioStream.getUrl());

            // A tracker runs only when the stream names a tracker class and that class can be
            // instantiated.
            if (instantiateTracker(audioStream)) {
                currentAudioTracker.start(getApplication(), audioPlayer, audioStream.getUrl());
            }
        }
    }


    private void notifyPlayingStateChanged(@PlaybackStateCompat.State int state, final AudioStream audioStream) {
        // The state is logged only when Log.LOG_ENABLED is on; forwarding to the controller
        // happens regardless.
        if (Log.LOG_ENABLED) {
            switch (state) {
                case PlaybackStateCompat.STATE_STOPPED:
                    Log.i(TAG, "notifyPlayingStateChanged: PlaybackStateCompat.STATE_STOPPED");
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    Log.i(TAG, "notifyPlayingStateChanged: PlaybackStateCompat.STATE_PLAYING");
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    Log.i(TAG, "notifyPlayingStateChanged: PlaybackStateCompat.STATE_PAUSED");
                    break;
                case PlaybackStateCompat.STATE_BUFFERING:
                    Log.i(TAG, "notifyPlayingStateChanged: PlaybackStateCompat.STATE_BUFFERING");
                    break;
                case PlaybackStateCompat.STATE_CONNECTING:
                    Log.i(TAG, "notifyPlayingStateChanged: PlaybackStateCompat.STATE_CONNECTING");
                    break;
                default:
                    Log.i(TAG, "notifyPlayingStateChanged: PlaybackStateCompat = "+state);
                    break;
            }
        }

        if(mediaSessionController != null) {
            mediaSessionController.playbackStateChanged(state, audioStream);
        }

    }

    /**
     * Builds the tracker through its no-argument constructor. It returns false and leaves
     * currentAudioTracker untouched when no class is given or construction fails.
     */
    private boolean instantiateTracker(AudioStream audioStream) {
        if (audioStream.getAudioTrackerClass() != null) {
            try {
                currentAudioTracker = (AudioTracker) audioStream.getAudioTrackerClass().newInstance();
                return true;
            } catch (InstantiationException e) {
                Log.e(TAG, "instantiateTracker: ", e);
                return false;
            } catch (IllegalAccessException e) {
                Log.e(TAG, "instantiateTracker: ", e);
                return false;
            }
        } else {
            return false;
        }
    }

    public void onStopIntent(Intent intent) {
        Log.d(TAG, "onStopIntent() called with: intent = [" + intent + "]");
        stop("onStopIntent");
    }

    /**
     * Publishes STOPPED for the current stream before clearing it, then stops the player and
     * releases the tracker, locks and focus. The playlist field is not cleared here.
     */
    private void stop(String caller) {
        Log.i(TAG, "stop(caller = "+ caller +")");
        notifyPlayingStateChanged(PlaybackStateCompat.STATE_STOPPED, currentAudioStream);
        // 3 = player stopped
        releaseTracker(3);
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        releaseLocks();
        if (audioFocusManager != null) {
            audioFocusManager.abandonAudioFocus();
        }
        currentAudioTracker = null;
        currentAudioStream = null;
    }

    /**
     * For example, with playlist [A, B], A becomes current and [B] remains; when A ends, B becomes
     * current and [] remains; when B ends, only the locks are released.
     */
    private void playNext() {
        Log.i(TAG, "playNext()");
        if (playlist == null || playlist.size() == 0) {
            releaseLocks();
        } else {
            currentAudioStream = playlist.remove(0);
            onPlay(currentAudioStream);
        }
    }

    /**
     * Returns false without a controller; otherwise it reports whether the last session state the
     * controller holds is PAUSED, which lets an idle player show as paused.
     */
    public boolean isPaused() {
        if(mediaSessionController == null) return false;
        return mediaSessionController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED;
    }

    protected void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (currentAudioTracker != null) {
            currentAudioTracker.onPlayerStateChanged(playWhenReady, playbackState);
        }

        AudioPlayerCallback.newState(getApplication(), playWhenReady, playbackState);

        // Player states map to session states: preparing and buffering become BUFFERING, idle
        // becomes PAUSED or STOPPED, ended becomes STOPPED and advances the queue, and ready
        // becomes PLAYING only when playWhenReady is set.
        switch (playbackState) {
            case 2:
            case 3:
                // preparing / buffering
                notifyPlayingStateChanged(PlaybackStateCompat.STATE_BUFFERING, currentAudioStream);
                break;
            case 1:
                // idle
                final int state = isPaused() ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_STOPPED;
                notifyPlayingStateChanged(state, currentAudioStream);
                break;
            case 5:
                // ended
                notifyPlayingStateChanged(PlaybackStateCompat.STATE_STOPPED, currentAudioStream);
                // 1 = track ended
                releaseTracker(1);
                currentAudioStream = null;
                // Focus is given up between tracks; playNext requests it again through onPlay if
                // another stream follows.
                audioFocusManager.abandonAudioFocus();

                playNext();
                break;
            case 4:
                // paused or playing, decided by playWhenReady
                Log.d(TAG, "STATE_PAUSED_OR_PLAYING : playWhenReady = " + playWhenReady +" / isPaused() ="+isPaused());
                // A ready player with playWhenReady false publishes nothing here; PAUSED is
                // published by the pause methods instead.
                if (playWhenReady) {
                    notifyPlayingStateChanged(PlaybackStateCompat.STATE_PLAYING, currentAudioStream);
                }
                break;
        }
    }


    /**
     * The field is always nulled, even when there was no tracker; the reason code is handed to the
     * tracker's release.
     */
    private void releaseTracker(final int reason) {
        if (currentAudioTracker != null) {
            if(currentAudioTracker != null) {
                currentAudioTracker.release(reason);
            }
            switch (reason) {
                case 3:
                    Log.d(TAG, "Release Tracker / Player Stop");
                    break;
                case 1:
                    Log.d(TAG, "Release Tracker / Track Ended");
                    break;
                case 2:
                    Log.d(TAG, "Release Tracker / PLAY NEXT");
                    break;
            }
        }
        currentAudioTracker = null;
    }

    private void acquireLocks() {
        if (lockManager != null) {
            lockManager.acquire();
        }
    }

    private void releaseLocks() {
        if (lockManager != null) {
            lockManager.release();
        }
    }

    //network
    private void pauseOrResumeOnNetworkStateChange(boolean isConnected) {
        //user pause
        if(mediaSessionController == null
                || mediaSessionController.getPlaybackState() == null
                ||
                mediaSessionController.getPlaybackState().getState() != PlaybackStateCompat.STATE_PAUSED) {

            // Reached only when the session does not show PAUSED, so a pause made through the
            // session is never undone by the network. A disconnect with a current stream pauses
            // playback and sets the flag; the next reconnect clears the flag and resumes, so each
            // network pause is paired with one resume.
            if (audioPlayer != null) {
                if (isConnected && isInNetworkLostPause) {
                    isInNetworkLostPause = false;
                    if (currentAudioStream != null) {
                        audioPlayer.resume();
                    }
                } else if (!isConnected && !isInNetworkLostPause) {
                    if (currentAudioStream != null) {
                        isInNetworkLostPause = true;
                        audioPlayer.pause();
                    }
                }
            }
        }
    }

    /**
     * Uses up the error flag on reconnect and plays the current stream's URL from the start. It
     * also clears the network pause flag, because playback restarts anyway, and returns true so
     * the caller skips the pause or resume logic.
     */
    private boolean restartStreamOnErrorConnected(boolean isConnected) {
        if (isConnected && isPlayerErrorState) {
            isPlayerErrorState = false;
            isInNetworkLostPause = false;
            if (currentAudioStream != null) {
                audioPlayer.play(currentAudioStream.getUrl());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when focus was granted and a stream is current; onPlay in the session
     * callback relies on false to trigger its car fallback.
     */
    private boolean onResumePlayback() {
        if (audioFocusManager != null) {
            final boolean audioFocusGranted = audioFocusManager.requestAudioFocus();
            if (audioFocusGranted) {
                if (currentAudioStream != null) {//was running
                    audioPlayer.resume();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A user pause gives up focus, whereas focus loss and output events use the variant that keeps
     * it, so the system can later send a gain event that resumes playback.
     */
    private void onPausePlayback() {
        if (audioFocusManager != null) {
            audioFocusManager.abandonAudioFocus();
        }

        onPausePlaybackWithoutLosingAudioFocus();
    }

    private void onPausePlaybackWithoutLosingAudioFocus() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        notifyPlayingStateChanged(PlaybackStateCompat.STATE_PAUSED, currentAudioStream);
    }

    /**
     * With no media provider this returns null, which refuses the browser client's connection.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        if(mediaSessionController != null && mediaSessionController.getMediaProvider() != null) {
            return mediaSessionController.getMediaProvider().onGetRoot(clientPackageName, clientUid, rootHints);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Children are loaded only when the controller exposes a media provider.
        if(mediaSessionController != null && mediaSessionController.getMediaProvider() != null) {
            mediaSessionController.getMediaProvider().onLoadChildren(parentId, result);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // When the app's task is removed, playback stops and the whole service ends.
        stop("taskRemoved");
        stopSelf();
    }
}
