/*
 * Base for pre-stream ad controllers. Subclasses implement loadAndPlay, getId and release, and
 * report progress through the protected onStartPlaying, onFinishedPlaying and onErrorCallback
 * hooks, which forward to the registered Callback. Advertisement data is set and validated before
 * loadAndPlay, and the activity is held only weakly.
 */
package de.valbenix.radioapp.advertisement.prestream;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import de.valbenix.radioapp.fragments.OnBackPressListener;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;

import java.lang.ref.WeakReference;

/**
 * PreStreamController
 */
public abstract class PreStreamController implements OnBackPressListener {

	@Nullable
	protected Context context;
	protected Callback callback;
	protected IAdvertisementData advertisementData;

	protected WeakReference<FragmentActivity> activityWeakReference;

	public PreStreamController(FragmentActivity activity) {
		// Stores the application context so the controller does not keep the activity alive. The
		// activity itself is referenced weakly and may be gone later.
		this.context = null != activity ? activity.getApplicationContext() : null;
		this.activityWeakReference = new WeakReference<>(activity);
	}

	public Callback getCallbacks() {
		return callback;
	}

	public void setCallbacks(final Callback callback) {
		this.callback = callback;
	}

	/**
	 * Each hook does nothing while no callback is set.
	 */
	protected void onStartPlaying() {
		if (callback != null) {
			callback.onStartPlaying(this);
		}
	}

	protected void onFinishedPlaying() {
		if (callback != null) {
			callback.onFinishedPlaying(this);
		}
	}

	protected void onErrorCallback() {
		if (callback != null) {
			callback.onError(this);
		}
	}

	public IAdvertisementData getAdvertisementData() {
		return advertisementData;
	}

	public void setAdvertisementData(final IAdvertisementData advertisementData) {
		this.advertisementData = advertisementData;
	}

	public boolean validateAdvertisementData() throws PreStreamException {
		// Rejects null data, a null id list or an empty id list by throwing. Otherwise it returns
		// true; it never returns false.
		if (advertisementData == null || advertisementData.getIds() == null || advertisementData.getIds().size() <= 0) {
			throw new PreStreamException("PreStream ID NOT SET");
		}
		return true;
	}

	public abstract void loadAndPlay();

	public abstract int getId();

	public abstract void release();

	/**
	 * Empty by default; subclasses override it to react to player state.
	 */
	public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
	}

	public interface Callback {
		void onStartPlaying(PreStreamController preStreamController);

		void onFinishedPlaying(PreStreamController preStreamController);

		void onError(PreStreamController preStreamController);
	}
}
