/*
 * Callbacks a song list adapter calls to start or toggle a preview, refresh a row's button and
 * stop playback.
 */
package de.valbenix.radioapp.fragments.music;

import android.widget.ImageView;
import android.widget.ProgressBar;

public interface ISongAdapterCallbacks {
    public void playAudio(ImageView buttonIv, ProgressBar loadView, String is_url) throws Exception;
    void updatePlayingButton(ImageView imageButton);
    void killMediaPlayer();
}
