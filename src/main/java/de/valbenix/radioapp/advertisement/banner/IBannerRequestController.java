/*
 * Contract between a banner host and the ad loader: the host supplies size limits and receives
 * size reports, created and ready views, and the inherited outcome callbacks.
 */
package de.valbenix.radioapp.advertisement.banner;

import android.view.View;

import com.google.android.gms.ads.AdSize;

import de.valbenix.radioapp.model.advertisement.AdvertisementSize;

public interface IBannerRequestController extends  IBannerViewCallbacks {
    Integer getMaxWidth();
    Integer getMaxHeight();

    void onViewCreated(View view);
    void onViewReady(View view);

    void notifyAdSize(AdSize adSize);
    void notifyWebViewSize(AdvertisementSize size);
}
