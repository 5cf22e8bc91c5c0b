/*
 * Wraps a DFP PublisherInterstitialAd with the same load, ready-check and show cycle as the AdMob
 * wrapper, but builds its request with the publisher request builder. load creates a new ad,
 * attaches the listener bridge and sends the request. The SDK's onAdLoaded then sets adLoaded,
 * which is the precondition for show.
 */
package de.valbenix.radioapp.advertisement.interstistial.impl;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.interstistial.InterstitialLoaderListener;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.util.Log;

/**
 * DfpInterstitialImplementation
 * Wrapper class for handling the DFP PublisherInterstitialAd lifecycle.
 */

public class DfpInterstitialImplementation implements IInterstitialImplementation {

	private final static String TAG = "DfpInterstitialImplementation";
	private PublisherInterstitialAd publisherInterstitialAd;
	/**
	 * Raised only in onAdLoaded and never reset here, even when load is called again for a new ad.
	 */
	private boolean adLoaded;

	@Override
	public void load(Context context, String category, IAdvertisementData addData, InterstitialLoaderListener interstitialListener) {
		Log.i(TAG, "preloadBackNavigationAd for category = " + category + " - ADD DATA PRESENT");
		// The new ad object replaces any earlier one. setListener must run before loadAd so that
		// the load callbacks reach this object's flag.
		publisherInterstitialAd = createInterstitial(context, addData);
		setListener(interstitialListener);
		publisherInterstitialAd.loadAd(AdController.getInstance().createPublisherAdRequestBuilder(context, addData).build());
	}

	@Override
	public boolean isAdLoaded() {
		return adLoaded;
	}

	@Override
	public void show() {
		// An early show call throws IllegalStateException instead of failing silently.
		if (!adLoaded) {
			throw new IllegalStateException("Interstitial not yet loaded");
		}
		if (publisherInterstitialAd != null) {
			publisherInterstitialAd.show();
		}
	}

	@Override
	public void setListener(final InterstitialLoaderListener interstitialListener) {
		// Requires publisherInterstitialAd to exist, so call this only after createInterstitial. A
		// null listener is tolerated: events are dropped, but the loaded flag is still set.
		publisherInterstitialAd.setAdListener(new AdListener() {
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

	private PublisherInterstitialAd createInterstitial(Context context, IAdvertisementData addData) {
		PublisherInterstitialAd interstitial = new PublisherInterstitialAd(context);
		// Only the first id becomes the unit id, for example ["x", "y"] gives "x". A null or empty
		// list leaves the unit id unset.
		if (addData.getIds() != null && addData.getIds().size() > 0) {
			interstitial.setAdUnitId(addData.getIds().get(0));
			Log.d(TAG, "DFP UNIT ID = " + interstitial.getAdUnitId());
		}
		return interstitial;
	}

}
