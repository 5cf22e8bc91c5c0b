/*
 * Callbacks reporting that no banner is available or that loading one failed.
 */
package de.valbenix.radioapp.advertisement.banner;

public interface IBannerViewCallbacks {
    public void onNoBannerToDisplay();
    public void onAdFailedToLoad();
}
