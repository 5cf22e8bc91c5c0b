/*
 * Shows one video advertisement in a retained, orientation-locked fragment and reports how it
 * ended to the hosting VideoplazaClientActivity. Arguments supply the ad id, a skip flag and a
 * skip delay. onCreateView inflates the layout hidden, and init hands the fragment to a
 * VideoplazaPlugin set to one ad; playback is then driven through public setters such as
 * setVideoURI, setOnErrorListener, setOnCompletionListener and start. Once the player is prepared,
 * one countdown timer refreshes the remaining-seconds headline and a second timer enables the skip
 * button, while buffering updates feed position tracking and the same skip rule. Pausing saves the
 * playback position, and resuming reloads the URI and seeks back before restarting both timers.
 */
package de.valbenix.radioapp.advertisement.videoplaza;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.OrientationUtil;

public class AdVideoFragment extends Fragment implements OnVideoplazaCompleteListener, View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = AdVideoFragment.class.getSimpleName();

    /**
     * Delay after start() before the player is checked for progress; it is multiplied by 1000 for
     * Handler.postDelayed, so 5 gives 5000 ms.
     */
    public static final int TIMEOUT_DELAY_SECONDS = 5;

    /**
     * Wrapper built by setMediaStateListener; its onPlay is fired from OnVideoPrepared, which logs
     * and tolerates it still being null.
     */
    private PlayPauseListener mListener;

    /**
     * Argument keys read in onCreate; skiptime is only read when skipable is present and defaults
     * to 0, which lets the skip timer enable skipping at once.
     */
    public final static String VIDEOPLAZA_SKIPABLE = "skipable";
    public final static String VIDEOPLAZA_SKIPTIME = "skiptime";
    public final static String VIDEOPLAZA_ID = "id";

    private View view;
    private TextView headlineInfoTV;
    private VideoView videoplayer;
    private TextView skipButton;
    /**
     * Millisecond position captured in onPause only while the video is playing; a nonzero value
     * makes onResume reload the URI and seek back instead of starting from the beginning.
     */
    private int savedVideoPosition = 0;
    private CountDownTimer countDownTimerTimeStamp;
    private VideoplazaPlugin vpPlugin;
    /**
     * Completion listener from the caller, kept so onResume and onPause can reattach it to the
     * current VideoView.
     */
    private MediaPlayer.OnCompletionListener onCompletationListener;
    private CountDownTimer countDownTimerEnableSkip;
    private int skiptimeSeconds = 0;         // Seconds before skipping gets enabled
    private boolean skipable = false;               // Defines, if ad video is skipable
    private boolean isReady = false;                // Set once the video has been prepared
    private String id = "";                         // Videoplaza ad id
    /**
     * Last URI given to setVideoURI; onResume reuses it to reload the video, and a non-null value
     * makes init skip creating a new plugin.
     */
    private Uri uri = null;
    /**
     * Activity that receives the completion or error callback; it is nulled after either one
     * reports, so a later call does not notify it again unless onAttach or onCreateView set it
     * again.
     */
    private VideoplazaClientActivity videoplazaClientActivity = null;
    /**
     * MediaPlayer handed over by onPrepared or the resume path; the delayed timeout check in
     * start() reads it.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnErrorListener onErrorListener;
    /**
     * Set once playback progress is seen, by the delayed check in start() or by onBufferingUpdate;
     * while it is false, that delayed check reports a timeout error. Nothing resets it to false.
     */
    private boolean cancelTimeoutHandler = false;
    /**
     * True between onResume and onPause; the delayed timeout check in start() does nothing while
     * it is false.
     */
    private boolean fragmentActive;

    public AdVideoFragment() {
    }

    /**
     * Optional external prepared callback, invoked at the end of onPrepared after both timers have
     * started.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // Retaining the instance keeps vpPlugin, uri and savedVideoPosition across configuration
        // changes, which onResume and init rely on.
        setRetainInstance(true);
        Bundle receivedArgs = getArguments();

        if (receivedArgs != null) {
            if (receivedArgs.containsKey(VIDEOPLAZA_ID)) {
                id = receivedArgs.getString(VIDEOPLAZA_ID);
            }

            if (receivedArgs.containsKey(VIDEOPLAZA_SKIPABLE)) {
                skipable = receivedArgs.getBoolean(VIDEOPLAZA_SKIPABLE);
                skiptimeSeconds = receivedArgs.getInt(VIDEOPLAZA_SKIPTIME, 0);
            }
        }

        Log.i(TAG, "onCreate id = " + id + " / skipable = " + skipable + " / skiptimeSeconds = " + skiptimeSeconds);
        // Without an id no ad can be requested, so the fragment completes at once; onCreateView
        // also returns early in this case.
        if (id.isEmpty()) {
            Log.e(TAG, "ID IS EMPTY");
            OnVideoplazaComplete();
        }

        // The lock is released by OnVideoplazaComplete, onError or onDestroy.
        OrientationUtil.lockOrientation(getActivity());
    }

    /**
     * Initialize Fragments control elements
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        // The root starts invisible and only shows through setVisibility once the video is
        // prepared.
        view = inflater.inflate(R.layout.video_advertisement_main, null, true);
        view.setVisibility(View.INVISIBLE);
        videoplayer = (VideoView) view.findViewById(R.id.videoHolder);
        headlineInfoTV = (TextView) view.findViewById(R.id.video_werbung_info_headline);
        ImageView channelCover = (ImageView) view.findViewById(R.id.video_werbung_channel_cover);
        FragmentActivity context = getActivity();

        // The channel cover is loaded only when the headline view exists and the current channel
        // has a cover URL.
        if (headlineInfoTV != null) {
            ChannelController channelController = ChannelController.getInstance();
            ChannelVO currChannel = channelController.getCurrChannel();

            if (currChannel != null) {
                String channelCoverUrl = currChannel.getChannelCoverUrl();

                if (channelCoverUrl != null) {
                    Glide.with(context).load(channelCoverUrl).into(channelCover);
                }
            }
        }

        skipButton = (TextView) view.findViewById(R.id.video_werbung_skip_button);

        // Empty id: onCreate has already signalled completion, so no activity lookup or plugin
        // setup happens.
        if (id.isEmpty()) {
            return view;
        }

        if (context instanceof VideoplazaClientActivity) {
            this.videoplazaClientActivity = (VideoplazaClientActivity) context;
        } else {
            Log.e(TAG, "ERROR: ACTIVITY IS NOT INSTANCE OF OnVideoplazaCompleteListener");
        }

        // init must run after skipButton is found because it configures that button.
        init();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach");
        super.onAttach(activity);

        if (activity instanceof VideoplazaClientActivity) {
            videoplazaClientActivity = (VideoplazaClientActivity) activity;
        }
    }

    @Override
    public void onResume() {
        fragmentActive = true;
        Log.i(TAG, "onResume");

        if (videoplayer != null) {
            Log.i(TAG, "onResume videoplayer != null");

            if (vpPlugin != null) {
                Log.i(TAG, "onResume vpPlugin != null");
                // Re-registers the fragment with the plugin and reattaches the completion
                // listener, since onCreateView may have created a fresh VideoView after a
                // configuration change.
                vpPlugin.setVideoplayer(this);
            }

            if (onCompletationListener != null) {
                Log.i(TAG, "onResume onCompletationListener != null");
                videoplayer.setOnCompletionListener(onCompletationListener);
            }

            Log.i(TAG, "onResume savedVideoPosition = " + savedVideoPosition);

            // A saved position means playback was interrupted: the URI is set again and, once
            // prepared, the player seeks there; onSeekComplete then restarts playback and both
            // timers.
            if (savedVideoPosition != 0) {
                videoplayer.setVideoURI(uri);

                videoplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(final MediaPlayer mediaPlayer) {
                        // Cancels the countdown of the earlier run so only the one started in
                        // onSeekComplete updates the headline.
                        if (countDownTimerTimeStamp != null) {
                            countDownTimerTimeStamp.cancel();
                        }

                        OnVideoPrepared();
                        setMediaPlayer(mediaPlayer);
                        mediaPlayer.setOnSeekCompleteListener(AdVideoFragment.this);
                        // The seek is issued on both the MediaPlayer and the VideoView; the
                        // MediaPlayer seek triggers onSeekComplete through the listener set just
                        // above.
                        mediaPlayer.seekTo(savedVideoPosition);
                        videoplayer.seekTo(savedVideoPosition);
                    }
                });
            } else {
                // Fresh start: the fragment's own onPrepared starts both timers from the
                // beginning.
                videoplayer.setOnPreparedListener(this);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        fragmentActive = false;
        Log.i(TAG, "onPause");
        super.onPause();

        if (videoplayer != null) {
            // If the video is not playing, savedVideoPosition keeps its previous value and the
            // timers are not cancelled.
            if (videoplayer.isPlaying()) {
                savedVideoPosition = videoplayer.getCurrentPosition();
                Log.d(TAG, "onPause VIDEO IS PLAYING - savedVideoPosition: " + savedVideoPosition);
                // VideoView.stopPlayback releases the player, which is why onResume has to set the
                // URI again.
                videoplayer.stopPlayback();

                if (countDownTimerTimeStamp != null) {
                    Log.d(TAG, "onPause: cancelling countDownTimerTimeStamp");
                    countDownTimerTimeStamp.cancel();
                }

                if (countDownTimerEnableSkip != null) {
                    Log.d(TAG, "onPause: cancelling countDownTimerEnableSkip");
                    countDownTimerEnableSkip.cancel();
                }

                if (onCompletationListener != null) {
                    videoplayer.setOnCompletionListener(onCompletationListener);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Clears the orientation lock taken in onCreate even when neither completion nor error
        // ran.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void setMediaStateListener(final PlayPauseListener listener) {
        Log.i(TAG, "setMediaStateListener");

        // Wraps the given listener so a null argument is tolerated: both callbacks then do
        // nothing.
        this.mListener = new PlayPauseListener() {

            @Override
            public void onPlay() {
                if (listener != null) {
                    listener.onPlay();
                }
            }

            @Override
            public void onPause() {
                if (listener != null) {
                    listener.onPause();
                }
            }
        };
    }

    public void init() {
        Log.i(TAG, "init()");
        // Skip starts disabled and half transparent; enableSkip restores full opacity and the
        // click handler once the skip delay has passed.
        isReady = false;
        skipButton.setOnClickListener(null);
        skipButton.setEnabled(false);
        skipButton.setAlpha(0.5f);
        showSkipButton(skipable);

        // A plugin is created only on the first init; when the retained fragment rebuilds its
        // view, an existing plugin or URI means the ad is not requested again.
        if (vpPlugin == null && uri == null) {
            Log.d(TAG, "init() vpPlugin == null && uri == null");
            vpPlugin = new VideoplazaPlugin();
            vpPlugin.setMaxAds(1);
            vpPlugin.init(id, this, this, skipable);
        } else {
            Log.e(TAG, "SKIP init()");
        }
    }

    /**
     * Called from the resume path's prepared listener; marks the fragment ready so setVisibility
     * also affects the VideoView, asks the activity to prepare for the ad and reports onPlay.
     */
    public void OnVideoPrepared() {
        Log.i(TAG, "OnVideoPrepared()");
        isReady = true;
        setVisibility(View.VISIBLE);
        videoplayer.setVisibility(View.VISIBLE);
        Log.d(TAG, "> " + id);
        FragmentActivity activity = getActivity();

        if (activity != null) {
            if (activity instanceof VideoplazaClientActivity) {
                ((VideoplazaClientActivity) activity).prepareActivityToDisplayVideoplazaAd();
            } else {
                Log.e(TAG, "activity does not implement OnVideoplazaCompleteListener");
            }
        } else {
            Log.e(TAG, "activity is undefined");
        }

        if (mListener != null) {
            Log.i(TAG, "mListener.onPlay()");
            mListener.onPlay();
        } else {
            Log.e(TAG, "mListener is undefined");
        }
    }

    public void showSkipButton(boolean isVisible) {
        Log.d(TAG, "isVisible: " + isVisible);

        if (isVisible) {
            showSkipButton();
        } else {
            hideSkipButton();
        }
    }

    public void showSkipButton() {
        skipButton.setVisibility(View.VISIBLE);
    }

    public void hideSkipButton() {
        skipButton.setVisibility(View.GONE);
    }

    /**
     * Stored as well as applied so onResume and onPause can reattach it to the current VideoView.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletationListener) {
        this.onCompletationListener = onCompletationListener;

        if (videoplayer != null) {
            videoplayer.setOnCompletionListener(onCompletationListener);
        }
    }

    public void stopPlayback() {
        Log.i(TAG, "stopPlayback()");

        if (videoplayer != null) {
            Log.i(TAG, "stopPlayback() videoplayer.stopPlayback()");
            videoplayer.stopPlayback();
        }

        if (countDownTimerEnableSkip != null) {
            countDownTimerEnableSkip.cancel();
        }

        if (countDownTimerTimeStamp != null) {
            countDownTimerTimeStamp.cancel();
        }
    }

    /**
     * Starts playback and schedules a one-shot check after TIMEOUT_DELAY_SECONDS: if no progress
     * has been seen by then and an error listener is set, it reports MEDIA_ERROR_TIMED_OUT and
     * stops playback.
     */
    public void start() {
        Log.i(TAG, "start()");

        if (videoplayer != null) {
            videoplayer.start();
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (!fragmentActive) {
                        Log.e(TAG, "MEDIA PLAYER PROGRESS DETECTION SKIPPED - FRAGMENT NOT ACTIVE");
                        return;
                    }

                    // mediaPlayer is still null until a prepared callback has arrived; then only
                    // onBufferingUpdate can have set cancelTimeoutHandler.
                    if (mediaPlayer != null) {

                        try {
                            // A nonzero position while playing counts as progress; querying an
                            // unprepared player throws IllegalStateException, which counts as no
                            // progress.
                            if (mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > 0) {
                                cancelTimeoutHandler = true;
                                Log.i(TAG, "MEDIA PLAYER PROGRESS DETECTED - NO KILL. POS = " + mediaPlayer.getCurrentPosition());
                            }
                        } catch (IllegalStateException e1) {
                            Log.e(TAG, "MEDIA PLAYER PROGRESS DETECTION FAILED - PROBABLY NOT PREPARED");
                        }
                    }

                    if (!cancelTimeoutHandler && onErrorListener != null) {
                        Log.i(TAG, "start() - videoplayer != null. SEND MEDIA_ERROR_SERVER_DIED SIGNAL. cancelTimeoutHandler = " + cancelTimeoutHandler);
                        // The error listener receives the stored mediaPlayer, which may be null,
                        // with extra 0.
                        onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_TIMED_OUT, 0);
                        stopPlayback();
                    }
                }
            }, TIMEOUT_DELAY_SECONDS * 1000);
        }
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        Log.i(TAG, "setVideoURI: " + uri);

        // A null uri is stored but not passed to the VideoView.
        if (videoplayer != null && uri != null) {
            videoplayer.setVideoURI(uri);
        } else if (videoplayer == null) {
            Log.e(TAG, "setVideoURI not possible: videoplayer is null");
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;

        Log.i(TAG, "setOnErrorListener");

        if (videoplayer != null) {
            videoplayer.setOnErrorListener(onErrorListener);
        }
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        Log.i(TAG, "setOnTouchListener");

        if (videoplayer != null) {
            videoplayer.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * The root view always takes the given constant, but the VideoView only does so once isReady
     * is set, so an unprepared player stays hidden.
     */
    public void setVisibility(int viewVisibilityConstant) {
        if (view != null) {
            view.setVisibility(viewVisibilityConstant);
        }

        if (videoplayer != null && isReady) {
            videoplayer.setVisibility(viewVisibilityConstant);
        }
    }

    public void setDuration(int duration) {
        Log.i(TAG, "setDuration: " + duration);
        updateInfoText(duration);
    }

    /**
     * Registers the fragment for buffering updates, which drive plugin tracking, skip enabling and
     * the headline.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;

        if (mediaPlayer != null) {
            Log.i(TAG, "setMediaPlayer instance");
            mediaPlayer.setOnBufferingUpdateListener(this);
        } else {
            Log.e(TAG, "setMediaPlayer: Instance is null");
        }
    }

    /**
     * Back counts as a normal completion only when skipping is already allowed; otherwise it is
     * reported as an error.
     */
    public void onBackPressed() {
        Log.w(TAG, "onBackPressed");
        stopPlayback();

        if (skipButton.isEnabled()) {
            OnVideoplazaComplete();
        } else {
            onError();
        }
    }

    /**
     * Does nothing for a non-skippable ad even though both the skip timer and buffering updates
     * call it; repeated calls reapply the same state.
     */
    private void enableSkip() {
        if (skipButton == null || !skipable) {
            Log.w(TAG, "enableSkip - NOT SKIPPABLE - RETURN");
            return;
        }

        Log.w(TAG, "enableSkip - ENABLING SKIP");
        skipButton.setEnabled(true);
        skipButton.setAlpha(1.0f);
        skipButton.setOnClickListener(this);
    }

    private void updateInfoText(int seconds) {
        try {
            String stringSecounds = String.valueOf(seconds);
            // Any failure here, such as getResources throwing while the fragment is detached, is
            // logged and ignored.
            String adText = getResources().getString(R.string.advertisement_info_after_one_spot_with_secounds, stringSecounds);
            headlineInfoTV.setText(adText);

        } catch (Exception e) {
            Log.e(TAG, "Unknown Exception " + e.getMessage());
        }
    }

    /**
     * Remaining whole seconds, truncated: duration 30500 at position 12200 leaves 18300 ms, so 18.
     * Returns 0 once the position has reached the duration.
     */
    private int calcSeconds(int duration, int currentPosition) {
        int ret = 0;

        if (duration > currentPosition) {
            ret = duration - currentPosition;
            ret = convertMillisToSecs(ret);
        }

        return ret;
    }

    @Override
    public void OnVideoplazaComplete() {
        Log.i(TAG, "OnVideoplazaComplete()");
        // Hides the fragment, notifies the activity, unlocks orientation and removes the fragment
        // after one second; a failing removal commit is swallowed.
        setVisibility(View.GONE);

        if (videoplazaClientActivity != null) {
            Log.i(TAG, "OnVideoplazaComplete() - Notify client activity");
            videoplazaClientActivity.OnVideoplazaComplete();
        } else {
            Log.e(TAG, "OnVideoplazaComplete() - client activity is null");
        }

        videoplazaClientActivity = null;
        OrientationUtil.unlockOrientation(getActivity());
        Handler h = new Handler();

        // The removal runs only if the fragment is still attached to an activity when the delay
        // ends.
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                FragmentActivity activity = getActivity();

                if (activity != null) {
                    try {
                        Log.w(TAG, "OnVideoplazaComplete() HANDLER DELEAYED - REMOVE VIDEO FRAGMENT FROM FRAGMENT MANAGER");
                        activity.getSupportFragmentManager().beginTransaction().remove(AdVideoFragment.this).commit();
                    } catch (Exception e) {

                    }
                }
            }
        }, 1000);
    }

    /**
     * Unlike completion, removal is immediate and uses commitAllowingStateLoss, so it does not
     * throw if the activity has already saved its state.
     */
    @Override
    public void onError() {
        Log.i(TAG, "onError()");

        if (videoplazaClientActivity != null) {
            videoplazaClientActivity.onError();
        }

        videoplazaClientActivity = null;
        FragmentActivity activity = getActivity();

        if (activity != null) {
            OrientationUtil.unlockOrientation(activity);
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Handler for fragment related UI Events
     */
    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick()");
        if (view == null) {
            return;
        }

        // Only the skip button is handled; completion is reported before playback is stopped.
        if (view.getId() == R.id.video_werbung_skip_button) {
            Log.i(TAG, "onClick() video_werbung_skip_button");
            this.OnVideoplazaComplete();
            stopPlayback();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        Log.d(TAG, "onBufferingUpdate percent: " + percent);

        if (vpPlugin != null) {
            // The plugin gets the raw millisecond position and duration on each buffering update.
            vpPlugin.trackVideoPosition(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        }

        int remainingSeconds = calcSeconds(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
        // Played time is derived from whole seconds: duration 30500 at position 12200 gives 30 -
        // 18 = 12.
        int playedSeconds = convertMillisToSecs(mediaPlayer.getDuration()) - remainingSeconds;
        Log.d(TAG, "onBufferingUpdate playedSecs: " + playedSeconds);

        if (playedSeconds > 0) {
            cancelTimeoutHandler = true;
        }

        // A second path to enableSkip besides the skip timer; with skiptimeSeconds 0, any
        // buffering update enables it.
        if (playedSeconds >= skiptimeSeconds) {
            this.enableSkip();
        }

        // The headline is updated here as well as by the countdown timer.
        updateInfoText(remainingSeconds);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPrepared");

        this.setVisibility(View.VISIBLE);
        this.setMediaPlayer(mediaPlayer);
        // The countdown spans the full duration in one-second ticks and shows truncated seconds
        // left, so 29400 ms left shows 29.
        int timerMillis = mediaPlayer.getDuration();

        //Initialize countDown timer
        countDownTimerTimeStamp = new CountDownTimer(timerMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                int currentPositionSecs = convertMillisToSecs((int) millisUntilFinished);
                updateInfoText(currentPositionSecs);
            }

            @Override
            public void onFinish() {
                updateInfoText(0);
            }

        }.start();

        // The skip timer starts when the player is prepared: skiptimeSeconds 5 enables skipping
        // after 5000 ms.
        startEnableSkipCountDownTimer(convertSecsToMillis(this.skiptimeSeconds));

        // Call the external onPrepared listener if given
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mediaPlayer);
        }
    }

    /**
     * Cancels any earlier skip timer so only one is pending; its only action is calling enableSkip
     * in onFinish.
     */
    protected void startEnableSkipCountDownTimer(final int millisBeforeSkipGetEnabled) {
        if (countDownTimerEnableSkip != null) {
            countDownTimerEnableSkip.cancel();
        }

        Log.i(TAG, "startEnableSkipCountDownTimer: millisBeforeSkipGetEnabled = " + millisBeforeSkipGetEnabled);

        countDownTimerEnableSkip = new CountDownTimer(millisBeforeSkipGetEnabled, millisBeforeSkipGetEnabled) {

            @Override
            public void onTick(long millisUntilFinished) {
                // unused
            }

            @Override
            public void onFinish() {
                enableSkip();
            }
        };

        countDownTimerEnableSkip.start();
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onSeekComplete");

        if (mediaPlayer != null) {
            // The listener is cleared so a later seek does not restart playback and the timers
            // again.
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.start();
            // Counts down only the remaining time: duration 30000 resumed at 12000 counts 18000
            // ms.
            countDownTimerTimeStamp = new CountDownTimer(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition(), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    int currentPositionSecs = convertMillisToSecs((int) millisUntilFinished);
                    updateInfoText(currentPositionSecs);
                }

                @Override
                public void onFinish() {
                    updateInfoText(0);
                }

            }.start();

            // The skip delay is shortened by the time already played: skiptimeSeconds 20 at
            // position 12000 leaves 8000 ms.
            startEnableSkipCountDownTimer(convertSecsToMillis(skiptimeSeconds) - mediaPlayer.getCurrentPosition());
        } else {
            Log.e(TAG, "Media Player is unexpectedly null on seek complete.");
        }
    }

    private int convertMillisToSecs(int millis) {
        return millis / 1000;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        Log.d(TAG, "setOnPreparedListener " + ((onPreparedListener == null) ? "to null" : "instance"));
        this.onPreparedListener = onPreparedListener;
    }

    private int convertSecsToMillis(int secs) {
        return secs * 1000;
    }
}
