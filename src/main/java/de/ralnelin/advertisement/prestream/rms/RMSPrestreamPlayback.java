package de.ralnelin.advertisement.prestream.rms;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.ralnelin.advertisement.prestream.PrestreamActivityInterface;
import de.ralnelin.advertisement.prestream.PrestreamPlayback;
import de.ralnelin.android.logger.Log;
import de.ralnelin.audio.model.AudioStream;
import de.ralnelin.audio.player.AudioPlayerAction;
import de.ralnelin.network.NetworkUtils;
import de.ralnelin.rms.RMSListener;
import de.ralnelin.rms.RMSLoader;
import de.ralnelin.rms.VAST;
import de.valbenix.radioapp.advertisement.OnRMSReceivedListener;

/**
 * A Prestream Playback that displays a RMSI Ad.
 */
public class RMSPrestreamPlayback extends PrestreamPlayback {

    private static final String TAG = "RMSPrestreamPlayback";

    public static final String VIEW_TAG_RMSI = "rmsi";

    public static final String URL_REPLACE_VALUE_ZONE = "[ZONE-ID]";
    public static final String URL_REPLACE_VALUE_SESSION = "[SESSION-ID]";
    public static final String URL_REPLACE_VALUE_LISTENER = "[LISTENER-ID]";

    /**
     * loadAndPlay replaces the zone placeholder with the first advertisement id.
     */
    public static final String URL_AD_RMS = "http://delivery.adam.rmsi.de/vast/"
            + URL_REPLACE_VALUE_ZONE
            + "/vast.xml?sid="
            + URL_REPLACE_VALUE_SESSION
            + "&lid="
            + URL_REPLACE_VALUE_LISTENER;

    /**
     * Set once by release(); the timeout checks it so a released playback never reports an error.
     */
    private boolean released;

    private RMSLoader rmsLoader;

    /**
     * Controls whether it is possible to cancel the playback by pressing the back button.
     */
    private final boolean abortOnBackspace;

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread whichever thread
     * starts it.
     */
    private final Handler handler;

    /**
     * The Pre Stream Timeout Callback, reports an error if the prestream did not finish in time.
     */
    private final Runnable preStreamTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "preStreamTimeoutRunnable calls onErrorCallback - Increase PreStream Capping skipped: onErrorCallback");
            if (!released) {
                onErrorCallback();
            }
        }
    };


    private final OnRMSReceivedListener rmsReceivedListener = new OnRMSReceivedListener() {
        @Override
        public void onRMSReceived(VAST vast) {
            // Without a context nothing can be played, so the ad is reported as failed instead.
            if (context == null) {
                onErrorCallback();
                return;
            }

            // start audio playback
            onStartPlaying();
            // The VAST here is non-null because onAdReceived checks it before calling this
            // listener.
            AudioStream adAudioStream = getAdAudioStream(vast);
            AudioPlayerAction.play(context, adAudioStream);
        }

        @Override
        public void onError() {
            onErrorCallback();
        }
    };


    public RMSPrestreamPlayback(FragmentActivity context, RMSLoader rmsLoader) {
        this(context, rmsLoader, false);
    }

    /**
     * The Constructor.
     */
    public RMSPrestreamPlayback(FragmentActivity context, RMSLoader rmsLoader, boolean abortOnBackspace) {
        super(context);
        this.rmsLoader = rmsLoader;
        this.abortOnBackspace = abortOnBackspace;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * @return the {@link AudioStream} for this ad, maybe <code>null</code>
     */
    public AudioStream getAdAudioStream(VAST vast) {
        if (vast != null) {
            String mediaFileUrl = vast.getMediaFileUrl();

            AudioStream audioStream = new AudioStream(Uri.parse(mediaFileUrl));
            audioStream.setAudioTrackerClass(RMSTrackerController.class);
            return audioStream;
        }

        return null;
    }

    /**
     * Loads and plays this playback.
     */
    public void loadAndPlay() {
        String advertisementId = null;
        // Only the first id is used; a null or empty id list ends in the error callback.
        if (advertisementData.getIds() != null && advertisementData.getIds().size() > 0) {
            advertisementId = advertisementData.getIds().get(0);
        }
        Log.d(TAG, "AD URL: " + advertisementId);
        if (rmsLoader != null && advertisementId != null) {
            String newAdTagUrl = URL_AD_RMS.replace(URL_REPLACE_VALUE_ZONE, advertisementId);
            rmsLoader.setRequestUrl(newAdTagUrl);
            // add the listener to track ad errors
            RMSListener listener = new RMSListener() {
                @Override
                public void onError() {
                    Log.d(TAG, "loadAndPlay onError()");
                    PrestreamActivityInterface activityInterface = getPrestreamActivityInterface();
                    if (activityInterface != null) {
                        activityInterface.lockAdContainerForCompanionAd(false);
                        activityInterface.clearCompanionAdContainer();
                    }
                    onErrorCallback();
                }

                @Override
                public void onAdReceived(VAST vast) {
                    if (context == null) {
                        onErrorCallback();
                        return;
                    }

                    if (vast != null) {
                        // The banner is set up before audio starts, and the timeout is armed last
                        // so it counts from playback start.
                        initAdBanner(vast, rmsLoader);
                        if (rmsReceivedListener != null) {
                            rmsReceivedListener.onRMSReceived(vast);
                        }
                        // The timeout is the ad duration plus 30 s of slack.
                        startTimeoutCallback(getTimeoutDuration(vast));
                    } else {
                        Log.e(TAG, "Vast == null");
                        onErrorCallback();
                    }
                }
            };
            rmsLoader.setListener(listener);
            rmsLoader.startAd();
        } else {
            Log.e(TAG, "rmsLoader is null");
            onErrorCallback();
        }
    }


    /**
     * Handles the action in the {@link android.app.Activity#onBackPressed()} accordingly and returns
     * <code>true</code> if it has been handled.
     */
    public boolean handleOnBackPressed() {
        boolean handled = false;
        // Back presses are only consumed while no final state has been reported and aborting is
        // enabled.
        boolean finishedOrFailedOrAborted = isFinalStateNotified();
        if (abortOnBackspace && !finishedOrFailedOrAborted) {
            abort();
            handled = true;
            Log.i(TAG, "handleOnBackPressed: true / abort");
        } else {
            Log.i(TAG, "handleOnBackPressed: false [abortOnBackspace = " + abortOnBackspace + " / finishedOrFailedOrAborted = " + finishedOrFailedOrAborted + "]");
        }
        return handled;
    }

    /**
     * Cancels the playback.
     */
    public void abort() {
        // Guarded so repeated aborts do not stop the player or notify again.
        if (!isAbortNotified()) {
            Log.i(TAG, "abort");

            clearAdContainer();
            removeTimeoutCallback();
            AudioPlayerAction.stop(context);
            onAbort();
        }
    }


    /**
     * Releases the playback: clears the ad container and stops the timeout timer.
     */
    public void release() {
        // Idempotent; the released flag also silences any pending timeout.
        if (!released) {
            Log.i(TAG, "release");
            released = true;
            clearAdContainer();
            removeTimeoutCallback();
        } else {
            Log.i(TAG, "release - already released");
        }
    }

    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The timeout stays armed only while the player keeps reporting state 1. Any other state
        // cancels it, and state 5 also reports the end of playback.
        if (playbackState != 1) {
            removeTimeoutCallback();
        }

        if (playbackState == 5) {
            onFinishedPlaying();
        }
    }

    /**
     * Returns the timeout timer.
     *
     * @param vast {@link VAST}
     * @return the timeout timer.
     */
    private int getTimeoutDuration(@NonNull VAST vast) {
        // Example: 1 min 15 s gives 75,000 + 30,000 = 105,000 ms.
        return convertToMillis(vast.getDurationMins(), vast.getDurationSecs()) + 30000;
    }

    /**
     * Converts the given values to milliseconds.
     */
    private int convertToMillis(int minutes, int seconds) {
        // Plain int arithmetic, e.g. 2 min 5 s gives 125,000 ms.
        return minutes * 60 * 1000 + seconds * 1000;
    }

    /**
     * Starts the timeout timer.
     */
    private void startTimeoutCallback(int duration) {
        // Removing first keeps at most one timeout pending, so a second start restarts the
        // countdown.
        this.handler.removeCallbacks(preStreamTimeoutRunnable);
        this.handler.postDelayed(this.preStreamTimeoutRunnable, duration);
    }

    /**
     * Stops the timeout timer.
     */
    private void removeTimeoutCallback() {
        if (this.handler != null) {
            this.handler.removeCallbacks(preStreamTimeoutRunnable);
        }
    }

    /**
     * Clear the Ad Container of the companion ad.
     */
    public void clearAdContainer() {
        PrestreamActivityInterface activityInterface = getPrestreamActivityInterface();
        if (activityInterface != null) {
            activityInterface.lockAdContainerForCompanionAd(false);
            activityInterface.clearCompanionAdContainer();
        }
    }

    /**
     * Creates a Ad Banner in the companion ad container and hands it to the given {@link RMSLoader}.
     *
     * @param vast {@link VAST}
     * @param loader {@link RMSLoader}
     */
    private void initAdBanner(@NonNull VAST vast, @NonNull RMSLoader loader) {
        // Offline, no banner is created, but the audio ad still plays.
        if (!NetworkUtils.isConnected(context)) {
            return;
        }

        // Clearing first keeps at most one banner view in the container.
        clearAdContainer();

        PrestreamActivityInterface activityInterface = getPrestreamActivityInterface();
        // initializes the adbanner
        if (vast.getBannerResUrl() != null && !vast.getBannerResUrl().equals("")
                && context != null && activityInterface != null) {
            // The container is locked before the banner is built and unlocked again if no
            // container exists.
            activityInterface.lockAdContainerForCompanionAd(true);
            // prepare the container
            ViewGroup container = activityInterface.getCompanionAdContainer();
            if (container == null) {
                activityInterface.lockAdContainerForCompanionAd(false);
                return;
            }

            // create and init the WebView
            ViewGroup.LayoutParams params = createLayoutParams(vast, container);

            WebView adView = new WebView(context);
            adView.setTag(VIEW_TAG_RMSI);
            // The minimum height is the companion height in pixels, so the space is reserved while
            // the view is hidden.
            adView.setMinimumHeight(params.height);
            container.addView(adView, params);

            // hide the WebView until we know for sure we have content
            adView.setVisibility(View.GONE);
            loader.setAdView(adView);

        } else {
            Log.w(TAG, "initAdBanner: no BannerResUrl");
        }
    }

    /**
     * @param container - parent of the ad view
     * @param vast      - {@link VAST}, the provider of the creative properties
     * @return {@link ViewGroup.LayoutParams}
     */
    @NonNull
    private ViewGroup.LayoutParams createLayoutParams(@NonNull VAST vast, @NonNull ViewGroup container) {
        ViewGroup.LayoutParams params;
        // The matching LayoutParams subclass lets horizontal centring take effect; other
        // containers get plain params without centring.
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params = p;
        } else if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER_HORIZONTAL;
            params = p;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = convertDpToPixel(vast.getCompanionAdWidth());
        params.height = convertDpToPixel(vast.getCompanionAdHeight());
        return params;
    }

    /**
     * Converts the given value to pixel with the current display metrics.
     *
     * @param dp the dp value
     * @return the value in pixel
     */
    private int convertDpToPixel(int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // Rounds up, e.g. 33 dp at density 1.5 gives 49.5, which becomes 50 px.
        return (int) Math.ceil(px);
    }
}
