package de.ralnelin.advertisement.prestream;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import de.ralnelin.advertisement.adconfig.IAdvertisementData;
import de.ralnelin.android.logger.Log;

import java.io.IOException;

/**
 * One prestream ad, played before the stream starts. A subclass loads and plays the ad and
 * reports its course through onStartPlaying, then one final state: onFinishedPlaying,
 * onErrorCallback or onAbort. Each state is noted once; later reports are ignored.
 */
public abstract class PrestreamPlayback {

    private static final String TAG = "PrestreamPlayback";

    protected Context context;

    protected IAdvertisementData advertisementData;

    private boolean startNotified;
    private boolean finishedNotified;
    private boolean errorNotified;
    private boolean abortNotified;

    public PrestreamPlayback(FragmentActivity context) {
        this.context = context;
    }

    public void setAdvertisementData(IAdvertisementData advertisementData) {
        this.advertisementData = advertisementData;
    }

    /**
     * Checks that the data names at least one id to play.
     *
     * @throws IOException if there is no data or no id
     */
    public void validateAdvertisementData() throws IOException {
        if (advertisementData == null) {
            throw new IOException("No advertisement data");
        }
        if (advertisementData.getIds() == null || advertisementData.getIds().isEmpty()) {
            throw new IOException("No advertisement id for " + advertisementData.getName());
        }
    }

    /**
     * @return the hosting activity if it offers a companion ad container, else {@code null}
     */
    public PrestreamActivityInterface getPrestreamActivityInterface() {
        if (context instanceof PrestreamActivityInterface) {
            return (PrestreamActivityInterface) context;
        }
        return null;
    }

    protected void onStartPlaying() {
        if (!startNotified && !isFinalStateNotified()) {
            Log.i(TAG, "onStartPlaying");
            startNotified = true;
        }
    }

    protected void onFinishedPlaying() {
        if (!isFinalStateNotified()) {
            Log.i(TAG, "onFinishedPlaying");
            finishedNotified = true;
        }
    }

    protected void onErrorCallback() {
        if (!isFinalStateNotified()) {
            Log.i(TAG, "onErrorCallback");
            errorNotified = true;
        }
    }

    protected void onAbort() {
        if (!isFinalStateNotified()) {
            Log.i(TAG, "onAbort");
            abortNotified = true;
        }
    }

    public boolean isAbortNotified() {
        return abortNotified;
    }

    /**
     * @return {@code true} once the playback has finished, failed or been aborted
     */
    public boolean isFinalStateNotified() {
        return finishedNotified || errorNotified || abortNotified;
    }

    public abstract void loadAndPlay();

    /**
     * @return {@code true} if the back press was handled
     */
    public abstract boolean handleOnBackPressed();

    public abstract void abort();

    public abstract void release();

    public abstract void onPlayerStateChanged(boolean playWhenReady, int playbackState);
}
