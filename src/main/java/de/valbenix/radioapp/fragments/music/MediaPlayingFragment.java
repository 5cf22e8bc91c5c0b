/*
 * Base for fragments that play short audio previews from list rows, with one MediaPlayer at a
 * time. Each row's ImageView acts as its play/pause button and can have a ProgressBar that shows
 * while the player prepares. playAudio always stops the current preview first; tapping a button
 * with the same tag as the playing one just stops it. The fragment registers as a radio listener
 * on resume and unregisters on pause and detach, and starting the radio stops the preview.
 * Subclasses supply the icons, the tracking screen and the start tracking.
 */
package de.valbenix.radioapp.fragments.music;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.fragments.BaseFormFragment;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.view.MediaPlayerWrapper;
import de.valbenix.radioapp.view.interfaces.RadioListener;

public abstract class MediaPlayingFragment extends BaseFormFragment implements ISongAdapterCallbacks, RadioListener {

    /**
     * Set only once the player is prepared and playing; its tag identifies which row is playing.
     */
    ImageView playingButton;
    private MediaPlayer mediaPlayer;
    private ProgressBar progressBar;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases any preview still playing when the fragment is destroyed.
        killMediaPlayer();
    }

    private void removeAudioPlayerListener(){
        if(getActivity() instanceof IMainActivity)
            ((MainActivity)getActivity()).removeListener(this);
    }

    private void registerAudioPlayerListener(Activity activity) {
        if(activity instanceof IMainActivity) {
            Log.i(this.getClass().getSimpleName(), "onCreateView - Attached to activity as radioListener");
            ((IMainActivity) activity).addListener(this);
        }else{
            Log.e(this.getClass().getSimpleName(), "onCreateView - NOT Attached to activity as radioListener");
        }
    }


    @Override
    public void onDetach(){
        super.onDetach();
        removeAudioPlayerListener();
    }
    @Override public void onResume() {
        super.onResume();
        registerAudioPlayerListener(getActivity());
    }
    @Override public void onPause(){
        super.onPause();
        // Leaving the screen stops the preview and resets its button.
        killMediaPlayer();
        removeAudioPlayerListener();
    }


    @Override
    public void playAudio(final ImageView buttonIv, final ProgressBar loadView, String url) throws Exception {
        // Captured before killMediaPlayer, because that call sets playingButton to null.
        ImageView oldPlayingButton = playingButton;
        killMediaPlayer();
        progressBar = loadView;
                                // toggle Wiedergabe
        if ( (oldPlayingButton != null) && buttonIv.getTag().equals(oldPlayingButton.getTag()) ) {
            resetPlayButton(buttonIv);
        }
        else {
            GlobalTracker.szmTrackAudioEvent(getActivity(), getTrackingScreenName());
            if (loadView != null) {
                loadView.setVisibility(View.VISIBLE);
            }
            Log.d("TOP40", "Starting replay of hook Url: " + url);
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    killMediaPlayer();
                    resetPlayButton(buttonIv);
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (loadView != null) {
                        loadView.setVisibility(View.GONE);
                    }
                    // playingButton and the pause icon are set only here, so a row shows pause
                    // only once the audio has actually started.
                    MediaPlayingFragment.this.mediaPlayer.start();
                    playingButton = buttonIv;
                    if (playingButton != null) {
                        playingButton.setImageResource(getPauseIconResourceId());
                    }
                    trackAudioStart();
                }
            });
            // setDataSource failures reach the caller through throws Exception; both listeners are
            // attached before prepareAsync, so neither event is missed.
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
        }

        // Runs in both branches, so the activity hears PLAY even when a tap only stopped a
        // preview.
        callListeners (MediaPlayerWrapper.MediaPlayerWrapperListener.CallbackType.PLAY);

    }

    /**
     * Can be called when nothing is playing, in which case only the null checks run. Exceptions
     * from release are printed and swallowed, and the button and progress bar are reset either
     * way.
     */
    public void killMediaPlayer(){
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            }catch (Exception ex){ex.printStackTrace();}
        }
        resetPlayButton(playingButton);
        playingButton = null;
        hideProgressBar(progressBar);
        progressBar = null;
    }

    private void resetPlayButton (ImageView playButton) {
        if (playButton != null) {
            playButton.setImageResource(getPlayIconResourceId());
        }
    }

    private void hideProgressBar (ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartRadioCallback() {
        killMediaPlayer();
    }

    /**
     * Only activities that implement MediaPlayerWrapperListener are told; the type selects start
     * or finished playback.
     */
    private void callListeners (MediaPlayerWrapper.MediaPlayerWrapperListener.CallbackType callbackType) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MediaPlayerWrapper.MediaPlayerWrapperListener) {
            switch (callbackType) {
                case PLAY:
                    ((MediaPlayerWrapper.MediaPlayerWrapperListener) activity).onStartPlaybackCallback(null);
                    break;

                case STOP:
                    ((MediaPlayerWrapper.MediaPlayerWrapperListener) activity).onFinishedPlaybackCallback(null);
                    break;
            }
        }
    }
    public abstract int getTrackingScreenName();
    public abstract int getPlayIconResourceId();
    public abstract int getPauseIconResourceId();
    public abstract void trackAudioStart();

    /* (non-Javadoc)
                   * @see de.valbenix.radioapp.fragments.music.ISongAdapterCallbacks#updatePlayingButton(android.widget.ImageView)
				   */
    @Override
    public void updatePlayingButton (ImageView activeButton) {
        // A recycled row can show the playing song in a new ImageView. When both tags are
        // non-empty and equal, that view becomes the playing button and shows pause while the
        // player is still playing.
        if ((playingButton != null) && (mediaPlayer != null) && (playingButton.getTag().toString().length() > 0) && (activeButton.getTag().toString().length() > 0) && playingButton.getTag().equals(activeButton.getTag())) {
            playingButton = activeButton;
            if (mediaPlayer.isPlaying()) {
                playingButton.setImageResource(getPauseIconResourceId());
            }
        }
    }
}
