/*
 * Common contract for interstitial ad wrappers. load starts a request, isAdLoaded reports
 * readiness and show displays the ad; these three are marked for the UI thread.
 */
package de.valbenix.radioapp.advertisement.interstistial.impl;

import android.content.Context;
import android.support.annotation.UiThread;

import de.valbenix.radioapp.advertisement.interstistial.InterstitialLoaderListener;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;

/**
 * IInterstitialImplementation
 */
public interface IInterstitialImplementation {

	@UiThread
	void load(Context context, String category, IAdvertisementData addData, InterstitialLoaderListener interstitialListener);

	@UiThread
	boolean isAdLoaded();

	@UiThread
	void show();

	void setListener(final InterstitialLoaderListener interstitialListener);
}
