/*
 * Drives radio playback: it checks the network, may first play a prestream advertisement from a
 * PreStreamController obtained through AdController, then builds the current channel's stream URL
 * and starts it with AudioPlayerAction. The selected channel always comes from the
 * ChannelController singleton, and results go out through AudioPlayerCallbacks, the RadioListener
 * set and tracking events. prestreamCallback continues the flow when an advertisement starts,
 * finishes or fails. audioServiceBroadcastReceiver turns player broadcasts back into play-state
 * updates. The preStreamController field is the shared state: play, playWithoutAd, skipping and
 * stop() release and detach it before going on, and a new one is created only while a registered
 * activity is still alive.
 */
package de.valbenix.radioapp.player;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import de.ellefen.app.android.radio.R;
import de.ralnelin.audio.model.AudioStream;
import de.ralnelin.audio.player.AudioPlayerAction;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.prestream.PreStreamController;
import de.valbenix.radioapp.configuration.RadioConfiguration;
import de.valbenix.radioapp.fragments.OnBackPressListener;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.settings.StreamQuality;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FileLog;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkUtil;
import de.valbenix.radioapp.view.interfaces.RadioListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements OnBackPressListener so a back press can be handed to a running prestream
 * advertisement.
 */
public class AudioPlayerController implements OnBackPressListener {
    private static final int AUTOSTART_STREAM_DELAY_MILLIS = 3000;
    private final String TAG = AudioPlayerController.class.getSimpleName();
    /**
     * Application context from the constructor; toasts, string resources, the progress dialog and
     * every AudioPlayerAction call use it.
     */
    private Context context;

    /**
     * Set just before an autostart play; playStream reads it to skip the szmTrackAudioEvent once
     * and then clears it, and playFromAutoStart clears it if play fails.
     */
    private boolean playInitializedFromAutoStart;
    /**
     * One-shot flag: stopWithoutTracking sets it, and the next stopStream consumes it instead of
     * sending the stop event.
     */
    private boolean ignoreNextStopTrackingEvent;

    // PreStream
    private ProgressDialog progressDialog;
    /**
     * Starts out holding null, so no prestream advertisement can be loaded until registerActivity
     * is called; the weak hold does not keep the activity alive.
     */
    private WeakReference<FragmentActivity> activityWeakReference = new WeakReference<>(null);
    /**
     * The prestream advertisement in progress, or null; prestreamCallback is attached while it is
     * set, and releasePreStreamController detaches it.
     */
    private PreStreamController preStreamController;

    // Player-Listener
    private Set<RadioListener> radioListener = new HashSet<>();
    /**
     * Single receiver of player events; it may be null, and every call made through it checks for
     * that first.
     */
    private AudioPlayerCallbacks callbacks;

    /**
     * Counts starts of a channel whose ID differs from lastChannel's and is sent as the value of
     * the start event; playing A, then A again, then B raises it for B but not for the second A.
     */
    private int channelSwitched;
    /**
     * Starts as an empty ChannelVO so the first ID comparison has an object to call; afterwards it
     * holds the last channel started.
     */
    private ChannelVO lastChannel = new ChannelVO();

    public AudioPlayerController(Context applicationContext) {
        context = applicationContext;
    }


    // ##########################################################################
    // exported functions
    // ##########################################################################

    /**
     * Stream after 3 Seconds. Will be called on startup of the app coming from an autostart.
     */
    public void playFromAutoStart() {
        // Schedules a single call of play() after 3000 ms.
        new Handler().postDelayed(() -> {
            // Set before play() so that the playStream which eventually runs, directly or after an
            // advertisement, skips the audio tracking event once.
            playInitializedFromAutoStart = true;
            // Without network, play() returns false before any stream path runs, so the flag is
            // cleared here; otherwise it would suppress tracking of a later manual start.
            if (!play()) {
                playInitializedFromAutoStart = false;
            }
        }, AUTOSTART_STREAM_DELAY_MILLIS);
    }

    /**
     * Normal start: drops any running prestream, and with network reports playing and notifies
     * listeners before choosing between advertisement and stream; it returns false only when there
     * is no network, after showing a toast.
     */
    public boolean play() {
        // Releases the running advertisement and detaches its callback, so its finish or error
        // events can no longer call playStream.
        if (preStreamController != null) {
            preStreamController.release();
            releasePreStreamController();
        }

        if (NetworkUtil.isNetworkAvailable(context)) {
            // Reports playing at once, before any advertisement or stream has actually started.
            onPlayerStateChanged(true);
            callRadioListeners();
            playPreStreamAdvertisementOrStream();
            return true;
        } else {
            Toast.makeText(context, context.getString(R.string.webradio_no_connection), Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Goes through stopStream first, so callbacks and stop tracking fire even when no channel
     * turns out to be selected.
     */
    private void playCurrentChannel() {
        ChannelController channelController = ChannelController.getInstance();

        stopStream();

        ChannelVO curChan = channelController.getCurrChannel();
        if(curChan == null) {
            return;
        }
        AudioStream audioStream = createAudioStreamFromChannel(curChan, false);
        AudioPlayerAction.play(context, audioStream);
    }

    /**
     * Plays the current channel without in-stream advertisement.
     */
    public boolean playWithoutAd(){
        Log.i(TAG, "playWithoutAd(): PLAY STREAM WITHOUT IN-STREAM ADVERTISEMENT");

        if (preStreamController != null) {
            Log.i(TAG, "playWithoutAd(): RELEASE PRESTREAM CONTROLLER");
            preStreamController.release();
            releasePreStreamController();
        }

        if (NetworkUtil.isNetworkAvailable(context)) {
            onPlayerStateChanged(true);
            callRadioListeners();
            // Skips the prestream step entirely and passes true, so the URL carries
            // prestreamSent=true.
            playStream(true);
            return true;
        } else {
            Toast.makeText(context, context.getString(R.string.webradio_no_connection), Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Moves the channel selection first, then restarts through onSkipChannel, which offers a
     * prestream advertisement before the new channel.
     */
    public void skipToNext() {
        ChannelController channelController = ChannelController.getInstance();
        channelController.skipToNext();
        Log.i(TAG, "SKIP TO NEXT CHANNEL:" + (channelController.getCurrChannel() != null ? channelController.getCurrChannel().toString() : "null"));
        onSkipChannel();
    }

    /**
     * Same flow as skipToNext, with the selection moved backwards.
     */
    public void skipToPrevious() {
        ChannelController channelController = ChannelController.getInstance();
        channelController.skipToPrevious();
        Log.i(TAG, "SKIP TO PREVIOUS CHANNEL:" + (channelController.getCurrChannel() != null ? channelController.getCurrChannel().toString() : "null"));
        onSkipChannel();
    }


    /**
     * Full stop: releases the prestream, notifies callbacks, unlocks the ad container, sends the
     * stop event and stops the player.
     */
    public void stop() {
        stopStream();
    }

    /**
     * Marks the next stop event to be skipped, then stops the same way as stop().
     */
    public void stopWithoutTracking() {
        ignoreNextStopTrackingEvent = true;
        stopStream();
    }

    /**
     * Only asks the audio service to stop; unlike stop(), it leaves the prestream, callbacks, ad
     * container and tracking untouched.
     */
    public void stopAll() {
        AudioPlayerAction.stop(context);
    }
    public PreStreamController getPreStreamController() {
        return preStreamController;
    }

    /**
     * The set ignores a listener that is already present, and callRadioListeners skips null
     * entries.
     */
    public void addListener(RadioListener listener) {
        radioListener.add(listener);

        Log.i(TAG, "addListener. radioListener count: " + radioListener.size());
    }

    public void removeListener(RadioListener listener) {
        radioListener.remove(listener);
        Log.i(TAG, "removeListener. radioListener count: " + radioListener.size());
    }

    /**
     * Replaces any earlier activity; nextPreStream needs a live one to create an advertisement.
     */
    public void registerActivity(FragmentActivity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    public AudioPlayerCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(AudioPlayerCallbacks callbacks) {
        this.callbacks = callbacks;
    }


    // ##########################################################################
    // private functions
    // ##########################################################################

    private final PreStreamController.Callback prestreamCallback = new PreStreamController.Callback() {

        // Stops the radio stream while the advertisement plays and removes the loading dialog;
        // callbacks receive the prestream controller's id in the channelId parameter.
        @Override
        public void onStartPlaying(PreStreamController prestreamController) {
            AudioPlayerAction.stop(context);

            hideStartStreamDialog();
            if(callbacks != null){
                callbacks.onPreStreamStartPlaying(prestreamController.getId());
            }

        }

        // After the advertisement, marks the prestream as sent and starts the stream; the
        // stopStream inside playStream then releases and drops the controller held in the field.
        @Override
        public void onFinishedPlaying(PreStreamController prestreamController) {
            if(callbacks != null){
                callbacks.onPreStreamStopPlaying(prestreamController.getId());
            }

            AdController.getInstance().setPrestreamSent(true);
            playStream();
        }

        // A failed advertisement does not block listening: the prestream is marked as not sent and
        // the stream starts anyway.
        @Override
        public void onError(PreStreamController prestreamController) {
            AdController.getInstance().setPrestreamSent(false);
            playStream();
        }
    };

    /**
     * Translates audio service broadcasts into play-state updates; any action other than the two
     * below is ignored.
     */
    public final BroadcastReceiver audioServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "player.state": {
                    // Missing extras default to state -1 and not playing, so a bare state
                    // broadcast reports stopped.
                    int playbackState = intent.getIntExtra("player.extra.playbackState", -1);
                    boolean isPlaying = intent.getBooleanExtra("player.extra.playWhenReady", false);
                    onPlayerStateChanged(isPlaying, playbackState);
                    break;
                }
                case "player.error": {
                    // An error reports stopped without passing anything to the prestream
                    // controller.
                    onPlayerStateChanged(false);
                    break;
                }
            }
        }
    };

    /**
     * Plays with advertisements allowed in the stream; it runs after a prestream finishes or
     * fails, or when there is none.
     */
    private void playStream() {
        playStream(false);
    }
    /**
     * Starts the current channel after a skip; unlike playStream, it does not call stopStream,
     * show the channel toast, write the file log or send the szmTrackAudioEvent, and it leaves the
     * autostart flag alone.
     */
    private void skipStreamImplementation(boolean supressAd) {
        Log.i(TAG, "skipStreamImplementation(): IN-STREAM ADVERTISEMENT SUPPRESSED =[" + supressAd + "]");

        hideStartStreamDialog();

        ChannelController channelController = ChannelController.getInstance();

        ChannelVO currChannel = channelController.getCurrChannel();

        // With no selected channel, it asks callbacks to reload the channel list and starts
        // nothing.
        if (currChannel == null) {
            if (callbacks != null) {
                callbacks.reloadChannelList();
            }
            return;
        } else {
            // lastChannel is reassigned only when the ID differs, so returning to the same channel
            // does not raise channelSwitched.
            if (!lastChannel.getChannelId().equals(currChannel.getChannelId())) {
                lastChannel = currChannel;
                channelSwitched++;
            }
        }

        onPlayingChannel(currChannel);

        AudioStream audioStream = createAudioStreamFromChannel(currChannel, supressAd);
        AudioPlayerAction.play(context, audioStream);
        onPlayerStateChanged(true);

        GlobalTracker.gaTrackEvent(context, R.string.ga_category_webradio, R.string.ga_action_start, currChannel.getChannelName(), channelSwitched);
    }

    /**
     * Main start path: stops whatever is playing, resolves the current channel, starts its stream
     * through AudioPlayerAction, then reports playing and sends tracking.
     */
    private void playStream(boolean supressAd) {
        Log.i(TAG, "playStream(): IN-STREAM ADVERTISEMENT SUPPRESSED =[" + supressAd + "]");

        hideStartStreamDialog();

        ChannelController channelController = ChannelController.getInstance();

        // stopStream runs before the channel check, so even a start that finds no channel reports
        // stopped and normally sends a stop event; it also releases any prestream controller still
        // set.
        stopStream();

        ChannelVO currChannel = channelController.getCurrChannel();

        if (currChannel == null) {
            Toast.makeText(context, R.string.no_channel_selected, Toast.LENGTH_SHORT).show();

            if (callbacks != null) {
                callbacks.reloadChannelList();
            }
            return;
        } else {
            Toast.makeText(context, currChannel.getChannelName(), Toast.LENGTH_SHORT).show();

            if (!lastChannel.getChannelId().equals(currChannel.getChannelId())) {
                lastChannel = currChannel;
                channelSwitched++;
            }
        }

        onPlayingChannel(currChannel);

        AudioStream audioStream = createAudioStreamFromChannel(currChannel, supressAd);
        Log.i(TAG, "playStream(): Audiostream = ["+ audioStream.getUrl().toString() + "] Advertisement suppressed= [" + supressAd + "]");
        FileLog.writeFileLog(TAG, "playStream: " + audioStream.getUrl());
        AudioPlayerAction.play(context, audioStream);
        onPlayerStateChanged(true);

        // Autostart skips the audio tracking event exactly once; the flag is cleared here so later
        // starts are tracked.
        if (!playInitializedFromAutoStart) {
            GlobalTracker.szmTrackAudioEvent(context, R.string.ga_screen_webradio);
        } else {
            playInitializedFromAutoStart = false;
        }
        GlobalTracker.gaTrackEvent(context, R.string.ga_category_webradio, R.string.ga_action_start, currChannel.getChannelName(), channelSwitched);
    }

    @NonNull
    private AudioStream createAudioStreamFromChannel(ChannelVO currChannel, boolean supressAd) {
       String url = getChannelUrl(currChannel, supressAd);
       return new AudioStream(Uri.parse(url));
    }

    /**
     * Example: with HQ configured, channel HQ URL U, player id P and supressAd true, the result is
     * U?amsparams=playerid:P&prestreamSent=true.
     */
    private String getChannelUrl(ChannelVO currChannel, boolean supressAd) {
        StreamQuality streamQuality = AudioPlayerController.this.getStreamQuality();

        String url = null;

        // The switch covers only LQ and HQ; any other value would leave url null.
        switch (streamQuality) {
            case LQ:
                url = currChannel.getLqStreamUrl();
                break;
            case HQ:
                url = currChannel.getHqStreamUrl();
                break;
        }

        // add the stream player id to the url
        url += "?amsparams=playerid:" + context.getResources().getString(R.string.STREAM_PLAYER_SERVICE_PLAYER_ID);

        // The parameters begin with '?', so a stored stream URL must not carry a query of its own;
        // with supressAd false, the suffix comes from AdController's static parameter instead.
        if(supressAd){
            url += "&prestreamSent=true";
        } else {
            url += AdController.dirtyPrestreamSentParameterForStreamPlayingService;
        }
        return url;
    }

    @NonNull
    private StreamQuality getStreamQuality() {
        // Defaults to LQ and switches to HQ only when a new RadioConfiguration, created on each
        // call, reports high quality.
        StreamQuality streamQuality = StreamQuality.LQ;

        RadioConfiguration radioConfiguration = new RadioConfiguration();
        if (radioConfiguration.isStreamHighQuality()) {
            streamQuality = StreamQuality.HQ;
        }
        return streamQuality;
    }

    /**
     * Shared stop routine for stop, stopWithoutTracking, playStream and playCurrentChannel: the
     * prestream is released before callbacks hear onStop, and the player is stopped before stopped
     * is reported.
     */
    private void stopStream() {
        if (preStreamController != null) {
            preStreamController.release();
            releasePreStreamController();
        }

        if (callbacks != null) {
            callbacks.onStop();
        }

        // Unlocks the bottom ad container only when AdController reports it locked.
        if (AdController.getInstance().isContainerLocked()) {
            AdController.getInstance().lockBottomContainer(false);
        }

        if (lastChannel != null) {
            // Consumes the one-shot flag, so only the first stop after stopWithoutTracking goes
            // untracked; a tracked stop event carries the value 0.
            if (ignoreNextStopTrackingEvent) {
                ignoreNextStopTrackingEvent = false;
            } else {
                GlobalTracker.gaTrackEvent(context, R.string.ga_category_webradio, R.string.ga_action_stop, lastChannel.getChannelName(), 0);
            }
        }
        AudioPlayerAction.stop(context);
        onPlayerStateChanged(false);
    }

    /**
     * Detaches prestreamCallback and drops the field without calling release(), so callers that
     * need the advertisement stopped call release() first.
     */
    private void releasePreStreamController() {
        if (preStreamController != null) {
            preStreamController.setCallbacks(null);
        }
        preStreamController = null;
    }


    /**
     * Play Stream after skipping to a different channel
     *
     * @return true if the network is available and playback was started
     */
    private boolean onSkipChannel() {
        // Same shape as play(), but the start goes through skipStream.
        if (preStreamController != null) {
            preStreamController.release();
            releasePreStreamController();
        }
        if (NetworkUtil.isNetworkAvailable(context)) {
            onPlayerStateChanged(true);
            callRadioListeners();
            skipStream();
            return true;
        } else {
            Toast.makeText(context, context.getString(R.string.webradio_no_connection), Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    private void skipStream() {
        // Each skip resets the prestream-sent flag before a new advertisement is tried.
        AdController.getInstance().setPrestreamSent(false);

        ChannelController channelController = ChannelController.getInstance();
        if (channelController.getCurrChannel() == null) {
            return;
        }

        FragmentActivity activity = activityWeakReference.get();

        // Without a live activity no advertisement can be created, so the channel starts directly
        // with ads allowed in the stream.
        if (activity == null) {
            skipStreamImplementation(false);
            return;
        }

        // onSkipChannel has already released and cleared the field, so this only makes sure no
        // callback remains attached.
        releasePreStreamController();

        preStreamController = AdController.getInstance().nextPreStream(activity);
        // No advertisement is available, so the channel starts directly.
        if (preStreamController == null) {
            skipStreamImplementation(false);
        } else {
            // After this advertisement finishes or fails, prestreamCallback continues with
            // playStream, not skipStreamImplementation.
            showStartStreamDialog();
            preStreamController.setCallbacks(prestreamCallback);

            preStreamController.loadAndPlay();
        }
    }


    /**
     * Chooses between advertisement and direct stream for play(); with no selected channel or no
     * live activity, it returns without starting anything.
     */
    private void playPreStreamAdvertisementOrStream() {
        AdController.getInstance().setPrestreamSent(false);

        ChannelController channelController = ChannelController.getInstance();
        if (channelController.getCurrChannel() == null) {
            return;
        }

        FragmentActivity activity = activityWeakReference.get();

        if (activity == null) {
            return;
        }
        releasePreStreamController();

        preStreamController = AdController.getInstance().nextPreStream(activity);
        if (preStreamController == null) {
            playStream();
        } else {
            showStartStreamDialog();
            preStreamController.setCallbacks(prestreamCallback);

            // The callback is attached before loadAndPlay, so the start, finish and error events
            // reach prestreamCallback.
            preStreamController.loadAndPlay();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The press counts as consumed only when a prestream exists and handles it; otherwise this
        // returns false.
        return preStreamController != null && preStreamController.onBackPressed();
    }

    private void showStartStreamDialog() {
        // Any earlier dialog is hidden first, so the field only ever tracks one dialog.
        hideStartStreamDialog();

        // Built on the stored application context; an exception from show() is swallowed, so the
        // start goes on without a dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Bitte warten ...");
        progressDialog.setMessage("Stream wird geladen ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    private void hideStartStreamDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        // Cleared whether or not it was showing and whether or not dismiss failed.
        progressDialog = null;
    }

    private void callRadioListeners() {
        // The iteration runs over a HashSet, so the order in which listeners are called is
        // unspecified.
        for (RadioListener listener : radioListener) {
            if (listener != null) {
                listener.onStartRadioCallback();
            }
        }
    }

    /**
     * The raw state goes to a running prestream before callbacks hear the reduced value; for
     * example, true with state 1 reports false, and true with state 3 reports true.
     */
    private void onPlayerStateChanged(boolean isPlaying, int state) {
        if (preStreamController != null) {
            preStreamController.onPlayerStateChanged(isPlaying, state);
        }
        // playback state 1 is not reported as playing
        onPlayerStateChanged(isPlaying && state != 1);
    }

    private void onPlayerStateChanged(boolean isPlaying) {
        if (callbacks != null) {
            callbacks.onPlayStateChanged(isPlaying);
        }
    }

    private void onPlayingChannel(ChannelVO currChannel) {
        if (callbacks != null) {
            callbacks.onPlayingChannel(currChannel);
        }
    }


    // ##########################################################################
    // Interface
    // ##########################################################################

    public interface AudioPlayerCallbacks {
        /**
         * Receives the channel just before its stream is started.
         */
        void onPlayingChannel(ChannelVO currChannel);
        void onPlayStateChanged(boolean isPlaying);

        /**
         * Called with the prestream controller's id, passed in the channelId parameter.
         */
        void onPreStreamStartPlaying(int channelId);
        void onPreStreamStopPlaying(int channelId);

        /**
         * Called by stopStream on every full stop, before the player itself is stopped.
         */
        void onStop();

        /**
         * Requested when a start finds no current channel.
         */
        void reloadChannelList();
    }
}
