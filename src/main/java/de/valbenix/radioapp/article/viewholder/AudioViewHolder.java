/*
 * Shows one audio entry, with its title, date, teaser and image, and mirrors its playback state
 * through an injected IMediaPlayerController. bind fills the views and calls updateState, which
 * asks the controller to refresh the Audio's state and then applies it to the activated flag, the
 * preparing spinner, the seek and progress bars and the timestamp. While the audio plays, a
 * Handler runs updateState again every second. This stops when playback stops, on detach, or when
 * the controller or the audio is missing. The holder registers as a controller callback on bind
 * and attach and unregisters on detach; taps toggle playback and seek bar moves seek.
 */
package de.valbenix.radioapp.article.viewholder;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.controller.interfaces.IMediaPlayerController;
import de.valbenix.radioapp.domain.model.content.Image;
import de.valbenix.radioapp.domain.model.content.PlaceholderImage;
import de.valbenix.radioapp.domain.model.content.audio.Audio;
import de.valbenix.radioapp.domain.model.content.audio.AudioState;
import de.valbenix.radioapp.domain.model.content.audio.FlatAudioContentElement;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.ContextUtil;
import de.valbenix.radioapp.util.view.TextViewUtil;

import javax.inject.Inject;

public class AudioViewHolder extends ContentElementViewHolder<FlatAudioContentElement> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IMediaPlayerController.Callback {

    private static final String TAG = "AudioViewHolder";

    /**
     * With a value of 1_000 ms, the progress display refreshes once per second while playing.
     */
    public static final int UPDATE_SEEKBAR_DELAY_MILLIS = 1_000;

    private final TextView headlineTextView;
    private final TextView dateTextView;
    private final TextView teaserTextView;
    private final ImageView imageView;
    private final View preparingProgressBar;
    private final TextView timestampTextView;
    private final ProgressBar playingProgressProgressBar;
    private final SeekBar playingProgressSeekBar;

    /**
     * This is created on the first playing state and set back to null on release, so null means no
     * progress tick is pending.
     */
    @Nullable
    private Handler audioPlayingProgressHandler;

    /**
     * Filled by field injection from the activity component; it stays null if injection failed,
     * which is why every use checks it.
     */
    @Inject
    protected IMediaPlayerController mediaPlayerController;

    /**
     * Read once from the image view's tag. The same size is used for both the image URL and the
     * placeholder resource.
     */
    private ScaledImageVO.ImageSize prefferedImageSizeFromLayout;
    /**
     * This is the Audio whose state is shown; callbacks are matched against it by MP3 URL.
     */
    private Audio currentAudio;
    private FlatAudioContentElement currentFlatAudioContentElement;

    /**
     * The progress tick: updateState schedules it again while the audio is still playing, so it
     * repeats until playback stops. With no controller or no audio, it cancels itself instead.
     */
    private Runnable audioPlayingProgressRunnable = () -> {
        if (mediaPlayerController != null && currentAudio != null) {
            updateState();
        } else {
            releaseAudioPlayingProgressHandler();
        }
    };

    public AudioViewHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.content_element_audio_imageWrapper).setOnClickListener(this);
        imageView = (ImageView) itemView.findViewById(R.id.content_element_audio_imageView);

        // The layout may name a size in the tag; valueOf throws IllegalArgumentException if the
        // string is not an ImageSize constant.
        if (imageView.getTag() instanceof String) {
            prefferedImageSizeFromLayout = ScaledImageVO.ImageSize.valueOf((String) imageView.getTag());
        } else {
            prefferedImageSizeFromLayout = ScaledImageVO.ImageSize.MEDIUM;
        }
        headlineTextView = (TextView) itemView.findViewById(R.id.content_element_audio_headline);
        dateTextView = (TextView) itemView.findViewById(R.id.content_element_audio_date);
        teaserTextView = (TextView) itemView.findViewById(R.id.content_element_audio_teasertext);

        preparingProgressBar = itemView.findViewById(R.id.content_element_audio_preparing_progressBar);
        timestampTextView = (TextView) itemView.findViewById(R.id.content_element_audio_timestamp);
        playingProgressProgressBar = (ProgressBar) itemView.findViewById(R.id.content_element_audio_progressBar);
        playingProgressSeekBar = (SeekBar) itemView.findViewById(R.id.content_element_audio_seekBar);

        // Injection comes after all view lookups; the activity component is found through
        // itemView.
        inject();
    }

    private void inject() {
        final ActivityComponent activityComponent = ContextUtil.getActivityComponentFromView(itemView);
        // Without a component the controller stays null. Content still binds and shows its state,
        // but togglePlay and seekTo do nothing.
        if (activityComponent == null) {
            Log.e(TAG, "failed to inject audioViewHolder. activityComponent is null");
            return;
        }
        activityComponent.inject(this);
    }

    @Override
    public void bind(@NonNull FlatAudioContentElement currentFlatAudioContentElement) {
        // This runs before the same-element check, so rebinding the same element also registers
        // this holder again.
        if (mediaPlayerController != null) {
            mediaPlayerController.addCallback(this);
        }

        Log.d(TAG, "bind() called with: contentElement = [" + currentFlatAudioContentElement + "]");

        // The comparison is by reference: the same element instance means the views are already
        // filled, so only the playback state is refreshed and the image is not loaded again.
        if (this.currentFlatAudioContentElement == currentFlatAudioContentElement) {
            updateState();
            return;
        }
        this.currentFlatAudioContentElement = currentFlatAudioContentElement;

        // Even and odd rows get different background colours depending on the element's isEvenRow
        // flag.
        itemView.setBackgroundColor(getBackgroundColor(currentFlatAudioContentElement));

        currentAudio = currentFlatAudioContentElement.getAudio();

        final Audio audio = currentFlatAudioContentElement.getAudio();

        TextViewUtil.setHtmlTextOrHideView(headlineTextView, audio.getTitle());
        TextViewUtil.setHtmlTextOrHideView(dateTextView, audio.getVisibleDate());
        TextViewUtil.setHtmlTextOrHideView(teaserTextView, audio.getDescription());

        Image image = audio.getImage();
        // With no image, the placeholder for the preferred size is set directly; otherwise the URL
        // for that size is loaded asynchronously, with the same placeholder resource passed to the
        // loader.
        if (image == null) {
            imageView.setImageResource(PlaceholderImage.getAudioPlaceHolderResource(prefferedImageSizeFromLayout));
        } else {
            final Uri imageUri= Uri.parse(image.getUrl(prefferedImageSizeFromLayout));
            DownloadImageAsyncHelper.loadImageAsync(itemView.getContext(), imageView, imageUri, PlaceholderImage.getAudioPlaceHolderResource(prefferedImageSizeFromLayout));
        }
        // Applies the new audio's state, so a reused holder does not keep showing the progress of
        // the previous audio.
        updateState();
    }

    @ColorInt
    private int getBackgroundColor(@NonNull FlatAudioContentElement currentFlatAudioContentElement) {
        @ColorRes
        final int colorResource;
        if (currentFlatAudioContentElement.isEvenRow()) {
            colorResource = R.color.background_content_even_row;
        } else {
            colorResource = R.color.background_content_odd_row;
        }
        return itemView.getResources().getColor(colorResource);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow() called");
        if (mediaPlayerController != null) {
            // bind already added it when the holder was bound right before attaching.
            mediaPlayerController.removeCallback(this);
            mediaPlayerController.addCallback(this);
        }
        // If the audio is still playing, refreshing here restarts the progress tick that detach
        // cancelled.
        updateState();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow() called");
        if (mediaPlayerController != null) {
            mediaPlayerController.removeCallback(this);
        }
        // Cancels any pending tick so a detached holder stops updating itself.
        releaseAudioPlayingProgressHandler();
    }

    /**
     * currentAudio must already be set by bind, because its state is read without a null check.
     * The controller refreshes that state first.
     */
    private void updateState() {
        if (mediaPlayerController != null) {
            mediaPlayerController.updateState(currentAudio);
        }

        final AudioState audioState = currentAudio.getAudioState();
        updateState(audioState);
    }

    private void updateState(@NonNull AudioState audioState) {
        boolean playing = audioState.isPlaying();
        updatePlayingState(playing);

        // state 1: audio is still preparing
        if (audioState.getState() == 1) {
            showProgressBar();
        } else {
            hideProgressBar();
        }

        updateSeekBarState(audioState);
        timestampTextView.setText(audioState.getDisplayCurrentPosition());

        // Only one tick is kept pending: an existing handler first drops its queued runnable, so
        // several updates within a second do not stack ticks.
        if (playing) {
            if (audioPlayingProgressHandler == null) {
                audioPlayingProgressHandler = new Handler();
            } else {
                audioPlayingProgressHandler.removeCallbacks(audioPlayingProgressRunnable);
            }
            audioPlayingProgressHandler.postDelayed(audioPlayingProgressRunnable, UPDATE_SEEKBAR_DELAY_MILLIS);
        } else {
            releaseAudioPlayingProgressHandler();
        }
    }

    private void updateSeekBarState(@NonNull AudioState audioState) {
        final int currentPosition = audioState.getCurrentPosition();
        if (playingProgressSeekBar != null) {
            // The listener is removed while max and progress are set, so these programmatic
            // changes do not reach onProgressChanged and seek the player back to the same
            // position.
            playingProgressSeekBar.setOnSeekBarChangeListener(null);
            playingProgressSeekBar.setMax(audioState.getDuration());
            playingProgressSeekBar.setProgress(currentPosition);

            // The plain progress bar mirrors the seek bar, using the same duration and position.
            playingProgressProgressBar.setMax(audioState.getDuration());
            playingProgressProgressBar.setProgress(currentPosition);
            playingProgressSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    private void updatePlayingState(boolean playing) {
        // Playing is shown only through the item view's activated state.
        itemView.setActivated(playing);
    }

    private void togglePlay() {
        if (mediaPlayerController != null && currentFlatAudioContentElement != null) {
            mediaPlayerController.togglePlay(currentFlatAudioContentElement.getAudio());
        }
    }

    private void seekTo(int position) {
        if (mediaPlayerController != null) {
            mediaPlayerController.seekTo(currentAudio, position);
        }
    }

    @Override
    public void onClick(View v) {
        togglePlay();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked; programmatic updates from updateSeekBarState never get here
        // because the listener is detached while they happen.
        seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onUpdateAudioState(Audio audio) {
        // Callbacks arrive for every audio; only the one with this holder's MP3 URL is applied.
        if (isAudioOfViewHolder(audio)) {
            updateState(audio.getAudioState());
        }
    }

    @Override
    public void onStopAll() {
        // This clears only the activated look. If a tick is pending, it stops once the refreshed
        // state no longer reports playing.
        updatePlayingState(false);
    }

    /**
     * Matching is by MP3 URL, not by object identity, so a different Audio instance for the same
     * file still matches. A null audio, a null URL or no current audio never matches.
     */
    private boolean isAudioOfViewHolder(Audio audio) {
        return audio != null
                && audio.getMp3Url() != null
                && currentAudio != null
                && audio.getMp3Url().equals(currentAudio.getMp3Url());
    }

    private void showProgressBar() {
        Log.d(TAG, "showProgressBar() called");
        setProgressBarVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        Log.d(TAG, "hideProgressBar() called");
        setProgressBarVisibility(View.GONE);
    }

    private void setProgressBarVisibility(int progressVisibility) {
        if (preparingProgressBar != null) {
            preparingProgressBar.setVisibility(progressVisibility);
        }
    }

    /**
     * Safe to call repeatedly; once the handler is null, nothing else happens.
     */
    private void releaseAudioPlayingProgressHandler() {
        if (audioPlayingProgressHandler != null) {
            audioPlayingProgressHandler.removeCallbacks(audioPlayingProgressRunnable);
            audioPlayingProgressHandler = null;
        }
    }
}
