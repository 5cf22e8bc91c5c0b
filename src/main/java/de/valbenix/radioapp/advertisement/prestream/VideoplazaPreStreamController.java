/*
 * Plays a Videoplaza video pre-roll by placing an AdVideoFragment into the activity's
 * ad_video_view slot. loadAndPlay clears the bottom container and builds the fragment from the
 * first ad id and the skip settings. Completion or failure comes back through
 * videoplazaCompleteListener, which maps to the finished and error hooks, and back presses go to
 * the fragment while it is shown. Finishing raises the VIDEOPLAZA capping count, while onError
 * resets the pre-stream sent flag.
 */
package de.valbenix.radioapp.advertisement.prestream;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.videoplaza.AdVideoFragment;
import de.valbenix.radioapp.advertisement.videoplaza.OnVideoplazaCompleteListener;
import de.valbenix.radioapp.model.advertisement.AdProviderType;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;

/**
 * VideoplazaPreStreamController
 */
public class VideoplazaPreStreamController extends PreStreamController {

	public static int PRE_STREAM_ID = 2;
	private static final String TAG = "VideoplazaPreStreamController";
	/**
	 * Completion maps to onFinishedPlaying. Its onError calls onErrorCallback directly, so it
	 * skips the sent-flag reset done in this class's onError.
	 */
	public final OnVideoplazaCompleteListener videoplazaCompleteListener = new OnVideoplazaCompleteListener() {
		@Override
		public void OnVideoplazaComplete() {
			onFinishedPlaying();
		}

		@Override
		public void onError() {
			onErrorCallback();
		}
	};

	public VideoplazaPreStreamController(final FragmentActivity activity) {
		super(activity);
	}

	@Override
	public int getId() {
		return PRE_STREAM_ID;
	}

	@Override
	public void loadAndPlay() {
		AdController.getInstance().clearBottomContainer();
		onVideoplazaReceived();
	}

	@Override
	public void release() {

	}

	public void onVideoplazaReceived() {
		final String adUrl = advertisementData.getFirstId();
		Log.i(TAG, "NOTIFY VIDEO PLAZA RECIEVER: id = " + adUrl + " / skipable = " + advertisementData.getSkipable() + " / skiptime = " + advertisementData.getSkiptime());
		// A missing id fails before any start callback.
		if (adUrl == null) {
			onError();
			return;
		}
		try {
			// onStartPlaying fires before the fragment is committed, so a later failure in this
			// block reports both start and error.
			onStartPlaying();
			AdController.getInstance().clearAdContainer();
			GlobalTracker.gaTrackEvent(context, R.string.ga_category_advertisement, R.string.ga_action_prerollvideo, adUrl);
			Bundle args = getVideoplazaFragmentArguments(adUrl);
			AdVideoFragment fragment = new AdVideoFragment();
			fragment.setArguments(args);
			final FragmentActivity attachedActivity = activityWeakReference.get();
			// A collected activity is turned into an exception so the catch below reports it as an
			// error.
			if (attachedActivity == null) {
				throw new IllegalStateException("reference to activity was null. could not play video advertisementData");
			}
			attachedActivity.getSupportFragmentManager().beginTransaction().replace(R.id.ad_video_view, fragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
			onError();
		}
	}

	@NonNull
	private Bundle getVideoplazaFragmentArguments(String adUrl) {
		Bundle args = new Bundle();
		args.putString("id", adUrl);

		int skiptime = 0;
		// Null skip settings default to not skipable and a skiptime of 0. For example, skipable
		// null with skiptime 5 gives false and 5.
		boolean skipable = Boolean.TRUE.equals(advertisementData.getSkipable());
		if (advertisementData.getSkiptime() != null) {
			skiptime = advertisementData.getSkiptime();
		}
		args.putBoolean("skipable", skipable);
		args.putInt("skiptime", skiptime);
		return args;
	}

	public void onError() {
		// The flag reset is wrapped so that a failure there still lets the error callback run.
		try {
			AdController.getInstance().setPrestreamSent(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		onErrorCallback();
	}

	@Override
	protected void onFinishedPlaying() {
		super.onFinishedPlaying();
		AdController.getInstance().notifyPrestreamFinishedIncreaseCapping(AdProviderType.VIDEOPLAZA);
	}

	@Override
	public boolean onBackPressed() {
		// Consumes the back press only when an AdVideoFragment occupies ad_video_view. Otherwise
		// it returns false so normal back handling proceeds.
		final FragmentActivity attachedActivity = activityWeakReference.get();
		if (attachedActivity != null) {
			FragmentManager supportFragmentManager = attachedActivity.getSupportFragmentManager();
			Fragment fragmentById = supportFragmentManager.findFragmentById(R.id.ad_video_view);
			if (fragmentById instanceof AdVideoFragment) {
				((AdVideoFragment) fragmentById).onBackPressed();
				return true;
			}
		}
		return false;
	}
}
