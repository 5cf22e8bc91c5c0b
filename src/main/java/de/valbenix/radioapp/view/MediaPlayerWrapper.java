/*
 * Plays one audio source from an inflated layout with a play/pause button, seek bar, progress bar,
 * loading spinner and time label. createView inflates the layout and setupListener binds those
 * widgets, which must happen before any playback method runs. The first tap creates a MediaPlayer
 * and prepares it asynchronously while the spinner shows; later taps pause and resume the same
 * player. While playing, seekUpdation reschedules itself every second. Listeners are told PLAY or
 * STOP, and the window is kept awake during playback. destroyPlayer releases the player so the
 * next tap builds a new one; onStartRadioCallback does this when the radio starts.
 */
package de.valbenix.radioapp.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.view.interfaces.RadioListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MediaPlayerWrapper implements RadioListener{

    private static final String TAG = MediaPlayerWrapper.class.getSimpleName();
    /**
     * Set to true as soon as loading starts, before any sound, so a tap while the spinner shows
     * takes the cancel branch.
     */
    private boolean isPlaying;
    /**
     * Handler() binds to the Looper of the thread that constructs the wrapper, and the periodic
     * seek updates run there.
     */
    Handler seekHandler = new Handler();
    private TextView timeStampTextView;
    private ProgressBar progressBar, loadView;
    private Context context;
    private SeekBar seekbar;
    private ImageView playImageView;
    private MediaPlayer player = null;
    private String source;
    /**
     * The varargs array; it is empty when no listeners are passed.
     */
    private MediaPlayerWrapperListener[] listenerArray;
    private String trackingScreenName;
    private Runnable seekUpdationRunnable = new Runnable() {
        @Override
        public void run() {
            // Checking the player here makes a tick still pending after a pause or release do
            // nothing, which ends the update chain.
            if (player != null && player.isPlaying()) {
                seekUpdation();
            }
        }
    };

    private LayoutInflater inflater;

    public MediaPlayerWrapper(LayoutInflater inflater,
                              Context context,
                              String source,
                              int trackingScreenName,
                              MediaPlayerWrapperListener... listenerArray) {
        this.inflater = inflater;
        this.context = context;
        this.source = source;
        this.listenerArray = listenerArray;
        // This constructor takes the tracking name as a string resource id and resolves it once.
        this.trackingScreenName = context.getString(trackingScreenName);
    }

    public MediaPlayerWrapper(LayoutInflater inflater,
                              Context context,
                              String source,
                              String trackingScreenName,
                              MediaPlayerWrapperListener... listenerArray) {
        this.inflater = inflater;
        this.context = context;
        this.source = source;
        this.listenerArray = listenerArray;
        this.trackingScreenName = trackingScreenName;
    }

    /**
     * Keeps the player and its position, so the next tap resumes with start() instead of preparing
     * again.
     */
    public void pausePlayback(){
            if(player != null){
                player.pause();
                isPlaying = false;
                playImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_green));
                callListeners(MediaPlayerWrapperListener.CallbackType.STOP);
            }
    }

    public View createView(String headlineText, String teaserText){
        // Uses layout2_audio_content as the default layout.
        return createView(headlineText, teaserText, R.layout.layout2_audio_content);
    }

    public View createView(String headlineText, String teaserText, int streamSection){
        // streamSection is a layout resource id, inflated without a parent. Each createView
        // rebinds the widget fields, so the wrapper drives only the most recently created view.
        View streamView = inflater.inflate(streamSection, null);

        TextView headline = (TextView) streamView.findViewById(R.id.layout2_headline);
        headline.setText(headlineText);
        TextView teasertext = (TextView) streamView.findViewById(R.id.layout2_teasertext);
        teasertext.setText(teaserText);
        setupListener(streamView);
        return streamView;
    }

    public View createView(String headlineText, String headlinePublishText, String teaserText, int streamSection) {
        View streamView = inflater.inflate(streamSection, null);

        TextView headline = (TextView) streamView.findViewById(R.id.layout2_headline);
        headline.setText(headlineText);

        // This layout must also contain layout2_headline_date.
        TextView publishData = (TextView) streamView.findViewById(R.id.layout2_headline_date);
        publishData.setText(headlinePublishText);

        TextView teasertext = (TextView) streamView.findViewById(R.id.layout2_teasertext);
        teasertext.setText(teaserText);

        setupListener(streamView);

        return streamView;
    }

    private void setupListener(View streamView){
        View imageWrapper = streamView.findViewById(R.id.layout2_news_anhoeren_imageWrapper);
        isPlaying = false;
        MediaPlayerWrapper mpw = this;

        playImageView = (ImageView) streamView.findViewById(R.id.layout2_news_anhoeren_play);
        timeStampTextView = (TextView) streamView.findViewById(R.id.layout2_news_anhoeren_timestamp);
        seekbar = (SeekBar) streamView.findViewById(R.id.layout2_news_anhoeren_seekBar);
        progressBar = (ProgressBar) streamView.findViewById(R.id.layout2_news_anhoeren_progressBar);
        loadView = (ProgressBar) streamView.findViewById(R.id.podcastProgressbar);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the programmatic setProgress calls in
                // seekUpdation arrive with fromUser false and so cannot feed back into seekTo.
                if(player!=null && fromUser){
                    player.seekTo(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        imageWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isPlaying){
                    keepScreenOff();
                    // pause, or cancel while the source is still being prepared
                    if(loadView.getVisibility() == View.VISIBLE){
                        resetPlayer();
                    }else{
                        mpw.pausePlayback();
                    }
                }else{

                    keepScreenOn();
                    if(trackingScreenName!=null){
                        GlobalTracker.szmTrackAudioEvent(context, trackingScreenName);
                    }
                    // start
                    if(player!=null){
                        if(listenerArray!=null){
                            callListeners(MediaPlayerWrapperListener.CallbackType.PLAY);
                        }
                        player.start();
                        isPlaying = true;
                        seekUpdation();

                        playImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pause_green));

                    }else{
                        // The pause icon and isPlaying are set before preparing, so a second tap
                        // during loading reaches the cancel branch in the click handler.
                        loadView.setVisibility(View.VISIBLE);

                        playImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pause_green));
                        isPlaying = true;

                        player = new MediaPlayer();

                        try {
                            player.setDataSource(source);
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            player.prepareAsync();
                            // Listeners hear PLAY when loading starts, not when sound begins.
                            if(listenerArray!=null){
                                callListeners(MediaPlayerWrapperListener.CallbackType.PLAY);
                            }

                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    loadView.setVisibility(View.INVISIBLE);

                                    // The maximum is the duration in milliseconds, so seek bar
                                    // progress values are positions in milliseconds.
                                    seekbar.setMax(player.getDuration());
                                    progressBar.setMax(player.getDuration());
                                    player.start();
                                    seekUpdation();
                                }
                            });

                            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    if (mp != null) {
                                        loadView.setVisibility(View.INVISIBLE);
                                        mp.stop();
                                    }
                                    // Returning true marks the error as handled, so MediaPlayer
                                    // does not also call the completion listener; resetPlayer
                                    // releases the player.
                                    resetPlayer();
                                    return true;
                                }
                            });

                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The player is kept after completion, and the next tap calls
                                    // start() on it again.
                                    keepScreenOff();
                                    isPlaying = false;
                                    playImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_green));
                                    callListeners(MediaPlayerWrapperListener.CallbackType.STOP);

                                }
                            });

                            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    // Playback restarts after every completed seek, even if the
                                    // player was paused before the user dragged.
                                    mp.start();
                                    isPlaying = true;
                                    keepScreenOn();
                                    if(listenerArray!=null){
                                        callListeners(MediaPlayerWrapperListener.CallbackType.PLAY);
                                    }
                                    playImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pause_green));
                                    seekUpdation();
                                }
                            });


                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            // Every setup failure returns the wrapper to its idle state, with no
                            // player and the spinner hidden.
                            resetPlayer();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            resetPlayer();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            resetPlayer();
                        } catch (IOException e) {
                            e.printStackTrace();
                            resetPlayer();
                        }

                    }
                }

            }

        });

    }

    /**
     * Requires a non-null player. Example: position 125000 ms gives 2 minutes and 125 − 120 = 5
     * seconds, shown as "02:05".
     */
    private void seekUpdation() {
        seekbar.setProgress(player.getCurrentPosition());
        seekbar.setMax(player.getDuration());

        progressBar.setProgress(player.getCurrentPosition());

        timeStampTextView.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(player.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(player.getCurrentPosition()))));
        // Reposting every 1000 ms keeps the bar and label moving; once isPlaying is false, the
        // pending tick is removed instead.
        if (isPlaying) {
            seekHandler.postDelayed(seekUpdationRunnable, 1000);
        } else {
            seekHandler.removeCallbacks(seekUpdationRunnable);
        }
    }

    /**
     * callListeners maps CallbackType.PLAY to onStartPlaybackCallback and CallbackType.STOP to
     * onFinishedPlaybackCallback.
     */
    public interface MediaPlayerWrapperListener{

        enum CallbackType {
            STOP,
            PLAY
        }

        void onStartPlaybackCallback(MediaPlayerWrapper mediaPlayerWrapper);
        void onFinishedPlaybackCallback(MediaPlayerWrapper mediaPlayerWrapper);
    }

    /**
     * Nulling the player after release makes the next tap create and prepare a new one; without a
     * player, this only cancels pending seek ticks.
     */
    public void destroyPlayer(){
        if(player!=null){
            stopPlayback();
            player.release();
            player = null;

        }else{
            seekHandler.removeCallbacks(seekUpdationRunnable);
        }
    }

    /**
     * Calls stop() only while isPlaying is true. It then resets the icon and both bars to zero,
     * notifies STOP and clears the keep-screen-on flag.
     */
    public void stopPlayback() {
        if(isPlaying){
            isPlaying = false;
            player.stop();
        }

        playImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_play_green));

        seekbar.setProgress(0);
        progressBar.setProgress(0);
        callListeners(MediaPlayerWrapperListener.CallbackType.STOP);
        keepScreenOff();

    }

    /**
     * isPlaying is cleared before destroyPlayer so that stopPlayback skips player.stop().
     */
    private void resetPlayer(){
        loadView.setVisibility(View.INVISIBLE);
        isPlaying = false;
        destroyPlayer();
    }

    private void callListeners(MediaPlayerWrapperListener.CallbackType type){
        // Listeners are called in array order.
        for (int i=0;i<listenerArray.length;i++){
            switch (type){
                case STOP:
                    listenerArray[i].onFinishedPlaybackCallback(this);
                    break;
                case PLAY:
                    listenerArray[i].onStartPlaybackCallback(this);
                    break;
            }
        }
    }

    @Override
    public void onStartRadioCallback() {
        // Radio playback stops this audio only while it is playing or loading.
        if(isPlaying){
            destroyPlayer();
        }
    }

    private void keepScreenOn(){
        // The context must be an Activity; otherwise the cast fails, the exception is logged and
        // no flag is set.
        try{
            Window window = ((Activity)context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){
            Log.e(TAG, "Unknwon Exception: " + e.getMessage());
        }

    }

    private void keepScreenOff(){
        try{
            Window window = ((Activity)context).getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){
            Log.e(TAG, "Unknwon Exception: " + e.getMessage());
        }

    }

}
