/*
 * Keeps at most one interstitial ad preloaded and reuses it when the same category or equal ad
 * data is requested again. preloadAd asks the AdController singleton for interstitial data, picks
 * the DFP or AdMob implementation from the data's provider name and starts loading. It wraps the
 * caller's listener so that the loader resets itself when the ad closes. The mustReload flag, set
 * by show and by a failed load, forces the next preloadAd to request and load again instead of
 * reusing the current ad. reset detaches the listener and clears category, instance and data, but
 * leaves mustReload untouched.
 */
package de.valbenix.radioapp.advertisement.interstistial;

import android.content.Context;
import android.support.annotation.NonNull;

import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.interstistial.impl.AdmobInterstitialImplementation;
import de.valbenix.radioapp.advertisement.interstistial.impl.DfpInterstitialImplementation;
import de.valbenix.radioapp.advertisement.interstistial.impl.IInterstitialImplementation;
import de.valbenix.radioapp.model.advertisement.AdContentType;
import de.valbenix.radioapp.model.advertisement.AdProviderType;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.util.Log;

public class InterstitialLoader implements IInterstitialLoader {
    private static final String TAG = "InterstitialLoader";
    private String category;
    private IInterstitialImplementation interstitialInstance;
    /**
     * Package-private; compared with newly requested data to decide whether the current preload
     * can be reused.
     */
    IAdvertisementData advertisementData;
    /**
     * Set by show or a failed load; cleared only when a new implementation starts loading.
     */
    private boolean mustReload;

    public InterstitialLoader() {
        reset();
    }

    @Override
    public void reset() {
        Log.i(TAG, "RESET preload Advertisement");
        // Detaching the listener first keeps late callbacks from the discarded implementation away
        // from this loader and its caller.
        if (interstitialInstance != null) {
            interstitialInstance.setListener(null);
        }
        category = null;
        interstitialInstance = null;
        advertisementData = null;
    }

    @Override
    public boolean preloadAd(Context context, String category, InterstitialLoaderListener interstitialListener) {
        final IInterstitialImplementation interstitialImplementation = interstitialInstance;
        Log.i(TAG, "preload Advertisement for AdController2 category = " + category + " / mustReload = " + mustReload);
        // Same category with no pending reload keeps the running request without asking the
        // AdController, and returns true even if no implementation is set.
        if (isAdCurrentCategory(category) && !mustReload) {
            Log.w(TAG, "preload Advertisement for AdController2 category = " + category + " -> UNCHANGED. KEEP OLD REQUEST");
            if(interstitialImplementation!=null){
                Log.w(TAG, "preloadBackNavigationAd for AdController2 category = " + category + " -> UNCHANGED. REGISTER NEW LISTENER");
            interstitialImplementation.setListener(constructListener(interstitialListener));
            }
            return true;
        } else {
            AdController instance = AdController.getInstance();
            // The interstitial data for this category decides the outcome: equal data is reused,
            // other data starts a fresh load, and null ends in false.
            IAdvertisementData requestAdvertisementData = instance.requestAdvertisementData(category, AdContentType.INTERSTITIAL, null);

            // no active ad data for this category
            if (requestAdvertisementData != null) {
                // ignore if already set
                if (requestAdvertisementData.equals(advertisementData) && !mustReload) {
                    if (interstitialImplementation != null) {
                        interstitialImplementation.setListener(constructListener(interstitialListener));
                    }
                    Log.i(TAG, "PRELOAD FOR ADD DATA ALREADY DONE. USE PRESENT OBJECTS!");
                    return true;
                } else {
                    // Remove Listener and reset.
                    if (interstitialImplementation != null) {
                        interstitialImplementation.setListener(null);
                    }

                    // reset wipes category and data, so both are assigned again right after it,
                    // before the provider is resolved.
                    reset();
                    this.category = category;
                    this.advertisementData = requestAdvertisementData;

                    // The provider is chosen by the data's name. An unknown name, or a type with
                    // no implementation here, logs an error and falls through to return false.
                    AdProviderType providerType = AdProviderType.forNameKey(requestAdvertisementData.getName());
                    IInterstitialImplementation implementation = null;
                    if (providerType == null) {
                        Log.e(TAG, "ERROR: AD PROVIDER TYPE UNKNOWN: " + requestAdvertisementData.getName());
                    } else {
                        switch (providerType) {
                            case DFP:
                                implementation = new DfpInterstitialImplementation();
                                break;
                            case ADMOB:
                                implementation = new AdmobInterstitialImplementation();
                                break;
                            default:
                                Log.e(TAG, "ERROR: AD PROVIDER TYPE UNKNOWN: " + requestAdvertisementData.getName());
                        }

                        if (implementation != null) {
                            this.interstitialInstance = implementation;
                            // Cleared just before loading, so a failure reported by the new load
                            // sets it again.
                            mustReload = false;
                            implementation.load(context, category, requestAdvertisementData, constructListener(interstitialListener));
                            return true;
                        }
                    }
                }
            } else {
                Log.w(TAG, "preloadBackNavigationAd for category = " + category + " - NO ACTIVE ADD DATA FOUND");
            }

        }

        return false;
    }

    private boolean isAdCurrentCategory(String category) {
        if (category != null) {
            return category.equals(this.category);
        } else {
            return false;
        }
    }

    @Override
    public boolean isAdLoaded() {
        if (interstitialInstance == null) return false;
        else return interstitialInstance.isAdLoaded();
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public IAdvertisementData getAdvertisementData() {
        return advertisementData;
    }

    @Override
    public void show() {
        // once shown, set mustReload so that the next preload loads again
        mustReload = true;
        // With nothing loaded, this only marks the loader for reload.
        IInterstitialImplementation interstitialImplementation = interstitialInstance;
        if (interstitialImplementation != null) {
            interstitialImplementation.show();
        }
    }

    @NonNull
    private InterstitialLoaderListener constructListener(final InterstitialLoaderListener interstitialListener) {
        return new InterstitialLoaderListener() {
            @Override
            public void onAdClosed() {
                Log.i(TAG, "InterstitialLoader onAdClosed");
                // The shown ad is finished once closed, so the loader drops it before the caller
                // is told.
                InterstitialLoader.this.reset();
                if (interstitialListener != null) {
                    interstitialListener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Makes the next preloadAd, even for the same category, start a new load instead
                // of keeping the failed one.
                InterstitialLoader.this.mustReload = true;

                Log.e(TAG, "InterstitialLoader onAdFailedToLoad");
                Log.e(TAG, "InterstitialLoader for errorCode = " + errorCode + " - FAILED TO LOAD");
                if (interstitialListener != null) {
                    interstitialListener.onAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.i(TAG, "InterstitialLoader onAdLeftApplication");
                if (interstitialListener != null) {
                    interstitialListener.onAdLeftApplication();
                }
            }

            @Override
            public void onAdOpened() {
                Log.i(TAG, "InterstitialLoader onAdOpened");
                if (interstitialListener != null) {
                    interstitialListener.onAdOpened();
                }
            }

            @Override
            public void onAdLoaded() {
                Log.i(TAG, "InterstitialLoader onAdLoaded");
                if (interstitialListener != null) {
                    interstitialListener.onAdLoaded();
                }
            }
        };
    }
}
