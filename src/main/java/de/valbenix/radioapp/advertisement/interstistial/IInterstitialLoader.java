/*
 * Contract for preloading one interstitial ad per category, inspecting the loaded ad and its data,
 * showing it, and resetting the loader.
 */
package de.valbenix.radioapp.advertisement.interstistial;

import android.content.Context;

import de.valbenix.radioapp.model.advertisement.IAdvertisementData;

public interface IInterstitialLoader {
    void reset();

    boolean preloadAd(Context context, String category, InterstitialLoaderListener interstitialLoaderListener);

    boolean isAdLoaded();

    String getCategory();

    IAdvertisementData getAdvertisementData();

    void show();
}
