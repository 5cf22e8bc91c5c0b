/*
 * Callbacks for an interstitial ad's load, open, leave-application and close events; a load
 * failure carries an error code.
 */
package de.valbenix.radioapp.advertisement.interstistial;

public interface InterstitialLoaderListener {

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();
}
