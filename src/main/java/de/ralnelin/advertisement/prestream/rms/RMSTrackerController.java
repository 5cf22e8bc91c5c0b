/*
 * Sends ad tracking pings for an audio playback and shows or hides an ad view, driven by player
 * callbacks. start pulls an RMSLoader from the Application when it implements RMSLoaderProvider
 * and reads its VAST data; only if both exist does it mark the tracker initialized and create a
 * main-looper Handler. On the first playing state, onPlayerStateChanged sends the start and
 * impression URLs, shows the ad and keeps updateRunnable polling the player position into a
 * QuarterlyProgressAnalyzer, whose listener sends quartile URLs. The ended state hides the ad and
 * sends the completion URL, and release stops polling and drops all references.
 */
package de.ralnelin.advertisement.prestream.rms;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import de.ralnelin.advertisement.progress.OnQuaterProgressListener;
import de.ralnelin.advertisement.progress.QuarterlyProgressAnalyzer;
import de.ralnelin.android.logger.Log;
import de.ralnelin.audio.model.AudioTracker;
import de.ralnelin.audio.player.AudioPlayer;
import de.ralnelin.rms.RMSLoader;
import de.ralnelin.rms.VAST;

/**
 * Controller that implements the tracking process of RMS Tags.
 * It reacts to state changes of the audio player and controls the sending of the tracking events.
 * Implements {@link AudioTracker}
 */

public class RMSTrackerController implements AudioTracker {

    private static final String TAG = "RMSTrackerController";

    /**
     * Delay in milliseconds between two position polls by updateRunnable, and before the first
     * poll after playback starts.
     */
    private final int UPDATE_DELAY = 400;

    private AudioPlayer audioPlayer;

    public RMSTrackerController() {
    }

    /**
     * playerStartHandled and playerEndedHandled stop the start and end branches of
     * onPlayerStateChanged from running again on repeated state events; start resets all five
     * flags to false.
     */
    private boolean trackedStartImpression;
    private boolean trackedImpression;
    private boolean trackedCompleteImpression;
    private boolean playerStartHandled;
    private boolean playerEndedHandled;

    /**
     * Set only when start finds both the loader and the VAST data; while false,
     * onPlayerStateChanged ignores every event, so no tracking or ad display happens.
     */
    private boolean trackerInitialized;

    RMSLoader rmsLoader;


    private VAST rmsData;
    private Handler mainHandler;
    /**
     * Checked first by updateRunnable, so a callback that is already queued when release runs does
     * nothing.
     */
    private boolean released;

    private QuarterlyProgressAnalyzer quarterlyProgressAnalyzer;

    /**
     * Initialise the RMS Tracker Controller.
     *
     * @param context
     * @param audioPlayer
     * @see AudioTracker#start(Application, AudioPlayer, Uri)
     */
    @Override
    public void start(Application context, AudioPlayer audioPlayer, Uri mediaUri) {
        Log.i(TAG, "Start Tracking for uri: " + mediaUri);
        // A second start on an initialized instance is rejected; release sets the flag back to
        // false.
        if (trackerInitialized) {
            throw new IllegalStateException("Tracker Instance may be used only once");
        }

        this.audioPlayer = audioPlayer;
        // With no player the tracker stays uninitialized and all later player events are ignored.
        if (this.audioPlayer == null)
            return;

        if (context instanceof RMSLoaderProvider) {
            RMSLoaderProvider rmsLoaderProvider = (RMSLoaderProvider) context;
            rmsLoader = rmsLoaderProvider.provideRMSLoader();
        }
        if (rmsLoader != null) {
            rmsData = rmsLoader.getRMSData();
        }
        if (rmsLoader != null && rmsData != null) {
            Log.w(TAG, "RMS Data present - trackerInitialized = true");
            trackerInitialized = true;
            released = false;
            trackedStartImpression = false;
            trackedImpression = false;
            trackedCompleteImpression = false;
            playerStartHandled = false;
            playerEndedHandled = false;
            // release sets the listener to null, so it is rebuilt here before the analyzer can use
            // it.
            if (quaterProgressListener == null) {
                quaterProgressListener = new OnQuaterProgressListener() {
                    @Override
                    public void onProgressToQuater(int q) {
                        trackQuarter(q);
                    }
                };
            }
            mainHandler = new Handler(Looper.getMainLooper());

        } else {
            Log.e(TAG, "No RMS Data - trackerInitialized = false");
        }
    }

    /**
     * Releases the RMSTrackerController and cleans up.
     *
     * @param reasonForRelease
     * @see AudioTracker#release(int)
     */
    @Override
    public void release(int reasonForRelease) {
        Log.d(TAG, "release() / reasonForRelease = " + reasonForRelease);
        released = true;
        trackerInitialized = false;
        // The ad view is hidden before the loader reference is dropped, because hideAdView does
        // nothing once rmsLoader is null.
        if (rmsLoader != null) {
            hideAdView();
            rmsLoader = null;
        }

        if (mainHandler != null) {
            // Removes a pending poll so the self-reposting updateRunnable chain ends.
            mainHandler.removeCallbacks(updateRunnable);
            mainHandler = null;
        }
        rmsData = null;
        quaterProgressListener = null;
        quarterlyProgressAnalyzer = null;
        audioPlayer = null;

    }


    @Override
    public void onPlayerError() {
        Log.e(TAG, "onPlayerError()");
        // Only polling stops; flags and data stay, so a later playing state restarts polling.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(updateRunnable);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (!trackerInitialized)
            return;
        Log.i(TAG, "onPlayerStateChanged() called with: playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");


        // State 4 with playWhenReady means audio is actually playing; paused or other states
        // neither start polling nor count as the ad start.
        boolean playable = playWhenReady && playbackState == 4; // is playing -> send overall progress every UPDATE_DELAY millis
        if (playable) {
            if (mainHandler != null) {
                //stop in case it is already playing
                mainHandler.removeCallbacks(updateRunnable);

                // Removing the callback first keeps a single polling chain when state 4 is
                // reported several times; once the end was handled, no new polling starts.
                if (!playerEndedHandled) {
                    mainHandler.postDelayed(updateRunnable, UPDATE_DELAY);
                }
            }

            // Example: play, pause, play gives two playing events, but the start and impression
            // URLs are sent and the ad is shown only on the first.
            if (!playerStartHandled) {
                trackStartImpression();
                trackImpression();
                showAdView();
                playerStartHandled = true;
            }
        }

        // playback state 5: playback ended
        if (playbackState == 5) {
            Log.i(TAG, "PLAYBACK ENDED NORMALLY");
            if (!playerEndedHandled) {
                hideAdView();
                trackCompleteImpression();
                playerEndedHandled = true;
            }
        }
    }

    private void sendTracking(String impressionUrl) {
        Log.d(TAG, "sendTracking() called with: impressionUrl = [" + impressionUrl + "]");
        // Null, empty or whitespace-only URLs are skipped, so a VAST entry without that tracker
        // sends nothing.
        if (impressionUrl == null || impressionUrl.trim().isEmpty())
            return;
        rmsLoader.sendTracking(impressionUrl);
    }

    private void trackStartImpression() {
        Log.d(TAG, "trackStartImpression() called with: ");
        if (trackedStartImpression)
            return;
        if (rmsData != null)
            sendTracking(rmsData.getTrackingStart());
    }


    private void trackImpression() {
        Log.d(TAG, "trackImpression() called with: ");
        if (trackedImpression)
            return;
        if (rmsData != null) {
            trackedImpression = true;
            sendTracking(rmsData.getImpressionUrl());
        }
    }


    private void trackQuarter(int quater) {
        Log.d(TAG, "trackQuarter() called with: quater = " + quater);
        if (rmsData != null) {
            String trackUrl = null;
            // Example: q = 2 sends the midpoint URL; any value other than 1, 2 or 3 leaves
            // trackUrl null, which sendTracking skips.
            switch (quater) {

                case 1:
                    trackUrl = rmsData.getTrackingFirstQuartile();
                    break;

                case 2:
                    trackUrl = rmsData.getTrackingMidpoint();
                    break;

                case 3:
                    trackUrl = rmsData.getTrackingThirdQuartile();
                    break;
            }
            sendTracking(trackUrl);
        }
    }

    private void trackCompleteImpression() {
        Log.d(TAG, "trackCompleteImpression() called with: ");
        if (trackedCompleteImpression)
            return;
        if (rmsData != null) {
            trackedCompleteImpression = true;
            sendTracking(rmsData.getTrackingComplete());
        }
    }

    private OnQuaterProgressListener quaterProgressListener = new OnQuaterProgressListener() {
        @Override
        public void onProgressToQuater(int q) {
            trackQuarter(q);
        }
    };

    private final Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            if (released) {
                return;
            }
            if (audioPlayer != null) {
                long duration = audioPlayer.getDuration();
                Log.i(TAG, "track: duration" + duration + " position:" + audioPlayer.getCurrentPosition());

                if (duration > 0) {
                    // The analyzer is built once, from the first positive duration, and keeps that
                    // duration; while the duration is 0 or less, positions are not analysed but
                    // polling continues.
                    if (quarterlyProgressAnalyzer == null) {
                        quarterlyProgressAnalyzer = new QuarterlyProgressAnalyzer(duration);
                        quarterlyProgressAnalyzer.setListener(quaterProgressListener);
                    }

                    quarterlyProgressAnalyzer.updateProgressMillies(audioPlayer.getCurrentPosition());
                }
            }

            // Reposts itself, so the chain continues until removeCallbacks clears it or release
            // nulls the handler.
            if (mainHandler != null) {
                mainHandler.postDelayed(updateRunnable, UPDATE_DELAY);
            }
        }
    };


    private void showAdView() {
        if (rmsLoader != null)
            rmsLoader.displayAd();
    }

    private void hideAdView() {
        if (rmsLoader != null)
            rmsLoader.hideAd();
    }

}
