package de.valbenix.radioapp.advertisement.videoplaza;

/**
 * Listener for playing and pausing
 */
public interface PlayPauseListener {

    /**
     * Fired when the ad video has been prepared.
     */
    public void onPlay();

    public void onPause();
}
