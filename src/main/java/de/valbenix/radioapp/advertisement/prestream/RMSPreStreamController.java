/*
 * Plays an RMS audio pre-roll with an optional companion banner. loadAndPlay points the shared
 * RMSLoader at the first ad id. When a VAST model arrives, it builds the banner WebView in the
 * bottom container, starts audio playback of the media file and arms a timeout on the main looper.
 * Playback end, reported through onPlayerStateChanged, cancels the timeout and finishes; the
 * timeout firing or a loader error reports an error instead. release clears the container and
 * cancels the timeout once.
 */
package de.valbenix.radioapp.advertisement.prestream;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import de.ellefen.app.android.radio.R;
import de.ralnelin.advertisement.prestream.rms.RMSTrackerController;
import de.ralnelin.audio.model.AudioStream;
import de.ralnelin.audio.player.AudioPlayerAction;
import de.ralnelin.rms.RMSListener;
import de.ralnelin.rms.RMSLoader;
import de.ralnelin.rms.VAST;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.OnRMSReceivedListener;
import de.valbenix.radioapp.model.advertisement.AdProviderType;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkUtil;

/**
 * RMSPreStreamController
 */
public class RMSPreStreamController extends PreStreamController {

	public static int PRE_STREAM_ID = 1;
	private static final String TAG = "RMSPreStreamController";
	private ViewGroup adContainer;
	/**
	 * Makes release run only once. The flag is never reset, so later release calls do nothing.
	 */
	private boolean released;
	/**
	 * Fires when the ad has not ended within its duration plus the margin. It only reports an
	 * error and does not raise the capping count.
	 */
	private final Runnable preStreamTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "preStreamTimeoutRunnable calls onErrorCallback - Increase PreStream Capping skipped: onErrorCallback");
			onErrorCallback();
		}
	};
	private final OnRMSReceivedListener rmsReceivedListener = new OnRMSReceivedListener() {
		@Override
		public void onRMSReceived(final VAST adModel) {
			// The application context is needed for tracking and playback, so without it the ad is
			// treated as failed.
			if (context == null) {
				onErrorCallback();
				return;
			}

			GlobalTracker.gaTrackEvent(context, R.string.ga_category_advertisement, R.string.ga_action_prerollaudio, adModel.getAdTitle());
			onStartPlaying();

			// A null model would give a null stream here. onAdReceived only reaches this path with
			// a non-null model.
			AudioStream adAudioStream = getAdAudioStream(adModel);
			AudioPlayerAction.play(context, adAudioStream);
		}

		@Override
		public void onError() {
			onErrorCallback();
		}
	};
	private final Handler handler;

	public RMSPreStreamController(final FragmentActivity activity) {
		super(activity);
		// Bound to the main looper, so the timeout runnable runs on the UI thread whichever thread
		// creates the controller.
		handler = new Handler(Looper.getMainLooper());
	}

	public void registerRMSContainer(final ViewGroup adContainer) {
		// The field is assigned before the null check, so a rejected null still overwrites any
		// earlier container.
		this.adContainer = adContainer;
		if (this.adContainer == null) {
			throw new IllegalArgumentException("RMSI CONTAINER IS NULL. ABORTING");
		}
	}

	@Override
	public int getId() {
		return PRE_STREAM_ID;
	}

	public AudioStream getAdAudioStream(final VAST adModel) {
		if (adModel != null) {
			final String mediaFileUrl = adModel.getMediaFileUrl();
			final AudioStream audioStream = new AudioStream(Uri.parse(mediaFileUrl));
			audioStream.setAudioTrackerClass(RMSTrackerController.class);
			return audioStream;
		}
		return null;
	}

	@Override
	public void loadAndPlay() {
		// Requires advertisement data to be set. The factory has already checked that it holds at
		// least one id.
		final String adUrl = advertisementData.getFirstId();
		Log.d(TAG, "AD URL: " + adUrl);

		final RMSLoader rmsLoader = AdController.getInstance().getRmsLoader();

		// With no loader available, the error is reported at once and nothing is requested.
		if (rmsLoader == null) {
			onErrorCallback();
		} else {
			rmsLoader.setRequestUrl(adUrl);
			rmsLoader.setListener(new RMSListener() {
				@Override
				public void onAdReceived(final VAST adModel) {
					if (context == null) {
						onErrorCallback();
						return;
					}

					// The banner is built before playback starts, and the timeout is armed last
					// from the ad's own duration. A null model is only logged, and no callback
					// fires.
					if (adModel != null) {
						initAdBanner(adModel, rmsLoader);
						if (rmsReceivedListener != null) {
							rmsReceivedListener.onRMSReceived(adModel);
						}
						startTimeoutCallback(getTimeoutDuration(adModel));
					} else {
						Log.e(TAG, "Vast == null");
					}
				}

				@Override
				public void onError() {
					Log.d(TAG, "loadAndPlay onError()");
					// A load failure unlocks and clears the containers, marks the pre-stream as
					// not sent and still raises the RMSI capping count before reporting the error.
					AdController.getInstance().lockBottomContainer(false);
					AdController.getInstance().clearAdContainer();
					AdController.getInstance().setPrestreamSent(false);
					AdController.getInstance().notifyPrestreamFinishedIncreaseCapping(AdProviderType.RMSI);
					onErrorCallback();
				}
			});
			rmsLoader.startAd();
		}
	}

	@Override
	public void release() {
		if (!released) {
			released = true;
			clearAdContainer();
			removeTimeoutCallback();
		}
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		switch (playbackState) {
			// playback ended
			case 5: {
				// Cancelling first stops the timeout from reporting an error after a successful
				// finish.
				removeTimeoutCallback();
				onFinishedPlaying();
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onFinishedPlaying() {
		super.onFinishedPlaying();
		Log.i(TAG, "onFinishedPlaying - Increase PreStream Capping");
		// Capping is raised when an ad finishes or the loader fails, but not on the timeout path.
		AdController.getInstance().notifyPrestreamFinishedIncreaseCapping(AdProviderType.RMSI);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Adds a 30 second margin to the ad's duration. For example, 1 min 20 s gives 80000 + 30000 =
	 * 110000 ms.
	 */
	private int getTimeoutDuration(@NonNull VAST adModel) {
		int millisDuration = 0;
		millisDuration += convertToMillis(adModel.getDurationMins(), adModel.getDurationSecs());
		millisDuration += 30000;
		return millisDuration;
	}

	private void startTimeoutCallback(int millisDelayed) {
		// Removing any pending run first keeps at most one timeout queued.
		handler.removeCallbacks(preStreamTimeoutRunnable);
		handler.postDelayed(preStreamTimeoutRunnable, millisDelayed);
	}

	private void removeTimeoutCallback() {
		if (handler != null) {
			handler.removeCallbacks(preStreamTimeoutRunnable);
		}
	}

	private void addViewToAdContainer(Context context, View adView) {
		// Requires an available network. The banner WebView tagged "rmsi" passes the tag check
		// even when showAdvertisement is false. On rejection the bottom container is unlocked
		// again.
		if (null != adView && NetworkUtil.isNetworkAvailable(context) && (context.getResources().getBoolean(R.bool.showAdvertisement) || (adView != null && adView.getTag() != null && adView.getTag().equals("rmsi")))) {
			adContainer.addView(adView);
			Log.d(TAG, "Added add view to rms container");
		} else {
			AdController.getInstance().lockBottomContainer(false);
			Log.d(TAG, "Could not add view to rms container");
		}
	}

	public void clearAdContainer() {
		AdController.getInstance().lockBottomContainer(false);
		AdController.getInstance().clearBottomContainer();
	}

	private void initAdBanner(@NonNull VAST adModel, @NonNull RMSLoader rmsLoader) {
		// Clearing also unlocks the container, so a banner from an earlier ad is removed before
		// the new one is built.
		clearAdContainer();
		if (adModel.getBannerResUrl() != null && !adModel.getBannerResUrl().equals("") && null != context) {
			// Locks the bottom container while the banner is in place. clearAdContainer and the
			// failure path of addViewToAdContainer unlock it.
			AdController.getInstance().lockBottomContainer(true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.width = convertDpToPixel(adModel.getCompanionAdWidth());
			params.height = convertDpToPixel(adModel.getCompanionAdHeight());
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			WebView webView = new WebView(context);
			webView.setLayoutParams(params);
			webView.setTag("rmsi");
			webView.setMinimumHeight(params.height);
			addViewToAdContainer(context, webView);
			// The view is added hidden and then handed to the loader.
			webView.setVisibility(View.GONE);
			rmsLoader.setAdView(webView);
		} else {
			Log.w(TAG, "initAdBanner: no BannerResUrl");
		}
	}

	// CONVERSION HELPERS

	private int convertDpToPixel(int dp) {
		// Needs a non-null context; initAdBanner checks for one before calling this.
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		// Rounds up. At density 1.5, 50 dp gives 75 px and 33 dp gives 49.5, which rounds up to
		// 50.
		return (int) Math.ceil(px);
	}

	private int convertToMillis(final int minutes, final int seconds) {
		int totalMillis = 0;
		// For example, 2 minutes and 5 seconds give 120000 + 5000 = 125000 ms.
		totalMillis += minutes * 60 * 1000;
		totalMillis += seconds * 1000;
		return totalMillis;
	}
}
