/*
 * Wraps a Google Mobile Ads InterstitialAd so callers can load it, check whether it is ready and
 * then show it. load builds a fresh ad, attaches the listener bridge and starts the request. The
 * bridge's onAdLoaded sets the adLoaded flag that show requires, so show must follow a load whose
 * callback has fired.
 */
package de.valbenix.radioapp.advertisement.interstistial.impl;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.interstistial.InterstitialLoaderListener;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.util.Log;

/**
 * AdmobInterstitialImplementation
 * Wrapper class for handling the AdMob InterstitialAd lifecycle.
 */

public class AdmobInterstitialImplementation implements IInterstitialImplementation {

	private final static String TAG = "DfpInterstitialImplementation";
	private InterstitialAd interstitialAd;
	/**
	 * Set only by the SDK's onAdLoaded callback and never cleared in this class, so it stays true
	 * after the ad is shown or closed.
	 */
	private boolean adLoaded;

	@Override
	public void load(Context context, String category, IAdvertisementData addData, InterstitialLoaderListener interstitialListener) {
		Log.i(TAG, "preloadBackNavigationAd for category = " + category + " - ADD DATA PRESENT");
		// Each call replaces the previous ad object. The listener must be attached to the new
		// object before loadAd so that its onAdLoaded can raise the flag.
		interstitialAd = createInterstitial(context, addData);
		setListener(interstitialListener);
		interstitialAd.loadAd(AdController.getInstance().createAdRequestBuilder(context, addData).build());
	}

	@Override
	public boolean isAdLoaded() {
		return adLoaded;
	}

	@Override
	public void show() {
		// Calling show before onAdLoaded has fired throws instead of doing nothing.
		if (!adLoaded) {
			throw new IllegalStateException("Interstitial not yet loaded");
		}
		if (interstitialAd != null) {
			interstitialAd.show();
		}
	}

	@Override
	public void setListener(final InterstitialLoaderListener interstitialListener) {
		// Dereferences interstitialAd, so this needs a prior createInterstitial. Each callback is
		// forwarded only when the listener is non-null, and a null listener still lets onAdLoaded
		// set adLoaded.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				if (interstitialListener != null) {
					interstitialListener.onAdClosed();
				}
			}

			@Override
			public void onAdFailedToLoad(final int i) {
				if (interstitialListener != null) {
					interstitialListener.onAdFailedToLoad(i);
				}
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				if (interstitialListener != null) {
					interstitialListener.onAdLeftApplication();
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				if (interstitialListener != null) {
					interstitialListener.onAdOpened();
				}
			}

			@Override
			public void onAdLoaded() {
				adLoaded = true;
				if (interstitialListener != null) {
					interstitialListener.onAdLoaded();
				}
			}
		});
	}

	private InterstitialAd createInterstitial(Context context, IAdvertisementData addData) {
		InterstitialAd interstitial = new InterstitialAd(context);
		// With null or empty ids the unit id is left unset. Otherwise only the first id is used,
		// so ids ["a", "b"] give unit "a".
		if (addData.getIds() != null && addData.getIds().size() > 0) {
			interstitial.setAdUnitId(addData.getIds().get(0));
			Log.d(TAG, "DFP UNIT ID = " + interstitial.getAdUnitId());
		}
		return interstitial;
	}

}
