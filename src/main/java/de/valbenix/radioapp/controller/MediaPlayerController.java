/*
 * Plays one on-demand audio at a time through an Android MediaPlayer and reports its progress to
 * registered callbacks. play() stops the injected radio player, stores currentPlayingAudio, keeps
 * the screen on, sends a start tracking event and prepares a new player asynchronously. The
 * prepared listener then starts playback, pushes the new state and sends a second tracking event.
 * Completion, toggling, a failed setup and the radio player's listener all end in stopAll().
 * stopAll() releases the screen, clears the current audio, releases the player and notifies every
 * callback. The injected fields exist only after the constructor's inject call, so nothing may use
 * them before it.
 */
package de.valbenix.radioapp.controller;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.controller.interfaces.IMediaPlayerController;
import de.valbenix.radioapp.domain.model.content.audio.Audio;
import de.valbenix.radioapp.domain.model.content.audio.AudioState;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.player.AudioPlayerController;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.ScreenUtil;
import de.valbenix.radioapp.util.StringUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MediaPlayerController implements IMediaPlayerController
{
    private static final String TAG = "MediaPlayerController";

    /**
     * The Activity is held weakly, so get() can return null once it is gone; the tracking methods
     * check for that and skip their event.
     */
    @Inject
    protected WeakReference<Activity> activityWeakReference;
    @Inject
    protected AudioPlayerController audioPlayerController;

    /**
     * Non-null from play() until stopAll(). isPlaying() compares it with equals(), but play()
     * treats two Audio objects with the same mp3 URL as the same audio.
     */
    private Audio currentPlayingAudio;
    private MediaPlayer mediaPlayer;
    private String screenTrackingName;

    /**
     * Duplicates are allowed: a callback added twice is notified twice, and each removeCallback
     * call removes only one occurrence.
     */
    private final List<Callback> callbacks = new ArrayList<>();

    public MediaPlayerController(ActivityComponent activityComponent)
    {
        // Must run before the null check below, because audioPlayerController is only ever set by
        // injection.
        activityComponent.inject(this);

        if (audioPlayerController != null)
        {
            // Whenever the radio controller notifies its listeners, any on-demand playback here is
            // stopped.
            audioPlayerController.addListener(this::stopAll);
        }
    }

    @Override
    public boolean isPlaying(Audio audio)
    {
        // A null argument never counts as playing, even when nothing is playing and
        // currentPlayingAudio is null too.
        return (audio != null && audio.equals(currentPlayingAudio));
    }

    @Override
    public Audio getCurrentPlayingAudio()
    {
        return currentPlayingAudio;
    }

    /**
     * Prefers the audio's own tracking name and falls back to the screen name. For example, an
     * audio with an empty tracking name and a screen name "news" gives "news". Only null is
     * checked for the screen name, so an empty screen name is returned as it is. Returns null when
     * neither name is available.
     */
    @Nullable
    private String getCurrentGoogleAnalyticsTrackingName()
    {
        String googleAnalyticsTrackingName = null;

        if (currentPlayingAudio != null && !StringUtil.isNullOrEmpty(currentPlayingAudio.getTrackingName()))
        {
            googleAnalyticsTrackingName = currentPlayingAudio.getTrackingName();
        }

        if (googleAnalyticsTrackingName == null)
        {
            if (screenTrackingName == null)
            {
                Log.w(TAG, "getCurrentGoogleAnalyticsTrackingName: currentPlayingAudio.trackingName and screenTrackingName are null");
            }
            else
            {
                googleAnalyticsTrackingName = screenTrackingName;
            }
        }

        return googleAnalyticsTrackingName;
    }

    @Nullable
    private String getScreenTrackingNameAsSZMCategory()
    {
        String screenTrackingNameAsSZMCategory = null;

        if (screenTrackingName == null)
        {
            Log.e(TAG, "getScreenTrackingNameAsSZMCategory() screenTrackingName is null");
        }
        else
        {
            screenTrackingNameAsSZMCategory = screenTrackingName;
        }

        return screenTrackingNameAsSZMCategory;
    }

    /**
     * Sent as soon as playback is requested, before the player is prepared, and keyed only by the
     * screen name.
     */
    private void trackAudioStart()
    {

        Activity activity = activityWeakReference.get();

        if (activity == null)
        {
            Log.e(TAG, "trackAudioStart() activity is null");
            return;
        }

        String screenTrackingNameAsSZMCategory = getScreenTrackingNameAsSZMCategory();
        if (screenTrackingNameAsSZMCategory != null)
        {
            GlobalTracker.szmTrackAudioEvent(activity, screenTrackingNameAsSZMCategory);
        }
        else
        {
            Log.e(TAG, "SZM Tracking Key is null - getScreenTrackingNameAsSZMCategory");
        }
    }

    /**
     * Called from the prepared listener, so this event is sent only once audio has actually
     * started.
     */
    private void trackAudioStartPlaying()
    {
        Activity activity = activityWeakReference.get();

        if (activity == null)
        {
            Log.e(TAG, "trackAudioStart activity is null");
            return;
        }

        String gaTrackingName = getCurrentGoogleAnalyticsTrackingName();
        if (gaTrackingName == null)
        {
            Log.e(TAG, "trackAudioStartPlaying trackingName is null");
            return;
        }

        GlobalTracker.gaTrackEvent(activity, R.string.ga_category_audio, R.string.ga_action_app, gaTrackingName);
    }

    private void stopRadioPlayer()
    {
        if (audioPlayerController != null)
        {
            audioPlayerController.stopWithoutTracking();
        }
    }

    /**
     * Both listeners are attached before the data source is set. If setDataSource throws, the
     * native player is released before the exception is rethrown, so the caller holds no
     * half-built player.
     */
    @NonNull
    private MediaPlayer constructMediaPlayer(@NonNull Audio audio) throws IOException
    {
        MediaPlayer mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnPreparedListener(preparedListener);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try
        {
            mediaPlayer.setDataSource(audio.getMp3Url());
        }
        catch (IOException e)
        {
            mediaPlayer.release();
            throw e;
        }
        return mediaPlayer;
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            // The final state goes out while currentPlayingAudio is still set. Calling stopAll()
            // first would clear it and make onUpdateState return without notifying.
            onUpdateState(mediaPlayer, 0);

            stopAll();
        }
    };

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer)
        {
            // The state is pushed only after start(), so callbacks receive the player's real
            // duration and position.
            mediaPlayer.start();

            onUpdateState(mediaPlayer, 2);

            trackAudioStartPlaying();
        }
    };

    @Override
    public void togglePlay(Audio audio)
    {
        // Audio with no mp3 URL is ignored. The same audio stops playback, and any other audio
        // switches to it through play().
        if (audio == null || StringUtil.isNullOrEmpty(audio.getMp3Url()))
        {
            return;
        }

        if (isPlaying(audio))
        {
            stopAll();
        }
        else
        {
            play(audio);
        }
    }

    @Override
    public void play(Audio audio)
    {
        if (audio == null || StringUtil.isNullOrEmpty(audio.getMp3Url()))
        {
            return;
        }

        // Stop radio player before playing
        stopRadioPlayer();

        // A request for the URL that is already loaded is a no-op, so playback is not restarted.
        // For example, two Audio objects that share one URL leave the running player untouched.
        if (currentPlayingAudio != null)
        {
            if (audio.getMp3Url().equals(currentPlayingAudio.getMp3Url()))
            {
                return;
            }

            stopAll();
        }

        // Keep the screen on; done after stopAll(), which turns it off again
        keepScreenOn();

        // Must be set before trackAudioStart() and onUpdateState(), because both read
        // currentPlayingAudio.
        currentPlayingAudio = audio;

        trackAudioStart();

        try
        {
            // At this point this.mediaPlayer is normally null, either never set or cleared by
            // stopAll(). The state passed here makes onUpdateState skip reading from the player.
            onUpdateState(mediaPlayer, 1);

            mediaPlayer = constructMediaPlayer(audio);

            mediaPlayer.prepareAsync();
        }
        catch (IOException e)
        {
            // On failure the error is logged and playback is stopped, which clears
            // currentPlayingAudio, releases the screen and notifies the callbacks.
            android.util.Log.e(TAG, "play", e);
            stopAll();
        }
    }

    @Override
    public void seekTo(Audio audio, int i)
    {
        if (audio == null || audio.getMp3Url() == null)
        {
            return;
        }

        // If this audio's URL is already loaded, play() returns at once and the seek acts on the
        // running player. Otherwise a new player is prepared first. The position is in
        // milliseconds, as MediaPlayer.seekTo expects.
        play(audio);

        if (mediaPlayer != null)
        {
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public void stopAll()
    {
        // Release the screen
        keepScreenOff();

        currentPlayingAudio = null;

        // The field is cleared before stop and release, so later calls such as updateState or
        // seekTo cannot reach a released player.
        MediaPlayer mediaPlayer = this.mediaPlayer;

        // Reset
        this.mediaPlayer = null;

        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        // Callbacks are told about the stop even when nothing was playing.
        onStopAll();
    }

    private void keepScreenOn()
    {
        ScreenUtil.keepScreenOn(activityWeakReference.get());
    }

    private void keepScreenOff()
    {
        ScreenUtil.keepScreenOff(activityWeakReference.get());
    }

    public String getScreenTrackingName()
    {
        return screenTrackingName;
    }

    @Override
    public void setScreenTrackingName(String screenTrackingName)
    {
        Log.i(TAG, "setScreenTrackingName = " + screenTrackingName);
        this.screenTrackingName = screenTrackingName;
    }

    @Override
    public void addCallback(Callback callback)
    {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(Callback callback)
    {
        callbacks.remove(callback);
    }

    private void onUpdateState(MediaPlayer mediaPlayer)
    {
        if (currentPlayingAudio == null)
        {
            return;
        }

        AudioState audioState = currentPlayingAudio.getAudioState();
        audioState.setDuration(mediaPlayer.getDuration());
        audioState.setCurrentPosition(mediaPlayer.getCurrentPosition());

        onUpdateState();
    }

    /**
     * Writes the state, and also duration and position unless the state is 1, into the current
     * audio's AudioState, then notifies the callbacks. It does nothing when no audio is current.
     */
    private void onUpdateState(MediaPlayer mediaPlayer, @IMediaPlayerController.PlaybackState int state)
    {
        if (currentPlayingAudio == null)
        {
            return;
        }

        AudioState audioState = currentPlayingAudio.getAudioState();
        audioState.setState(state);

        // While buffering the player has no duration or position yet
        if (state != 1)
        {
            audioState.setDuration(mediaPlayer.getDuration());
            audioState.setCurrentPosition(mediaPlayer.getCurrentPosition());
        }

        onUpdateState();
    }

    private void onUpdateState()
    {
        // A local copy, so every callback in this pass receives the same audio even if one of them
        // calls stopAll() and clears the field.
        Audio currentAudio = currentPlayingAudio;

        if (currentAudio == null)
        {
            return;
        }

        for (int i = 0; i < callbacks.size(); i++)
        {
            Callback callback = callbacks.get(i);
            if (callback != null)
            {
                callback.onUpdateAudioState(currentAudio);
            }
        }
    }

    private void onStopAll()
    {
        for (int i = 0; i < callbacks.size(); i++)
        {
            Callback callback = callbacks.get(i);

            if (callback != null)
            {
                callback.onStopAll();
            }
        }
    }

    /**
     * Works out the state for any audio, not only the current one. The player's isPlaying() gives
     * 2 with position and duration. A current audio whose player exists but is not yet playing
     * gets 1. Everything else gets 0.
     */
    @Override
    public void updateState(Audio audio)
    {
        if (audio == null)
        {
            return;
        }

        AudioState audioState = audio.getAudioState();
        if (currentPlayingAudio == null)
        {
            audioState.setState(0);

            return;
        }

        if (mediaPlayer != null && isPlaying(audio))
        {
            if (mediaPlayer.isPlaying())
            {
                audioState.setState(2);
                audioState.setCurrentPosition(mediaPlayer.getCurrentPosition());
                audioState.setDuration(mediaPlayer.getDuration());
            }
            else
            {
                audioState.setState(1);
            }
        }
        else
        {
            audioState.setState(0);
        }
    }
}
