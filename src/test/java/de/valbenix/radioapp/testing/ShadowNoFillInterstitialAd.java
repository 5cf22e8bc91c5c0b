package de.valbenix.radioapp.testing;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The ad server's part for the Google Mobile Ads SDK's interstitials under Robolectric: on a
 * device the SDK asks Google's ad servers through Google Play services, which the test host
 * hasn't (the SDK then answers every load with an error and pings Google's servers). Every load is
 * answered as the ad server answers an ad unit it has no ad for: no fill, on the main thread. The
 * ad units asked for are kept for the test, which clears them (Robolectric resets no state of a
 * shadow named in robolectric.properties). Registered for all tests in robolectric.properties.
 */
@Implements(PublisherInterstitialAd.class)
public class ShadowNoFillInterstitialAd {

    private static final List<String> REQUESTED = new ArrayList<>();

    @RealObject
    private PublisherInterstitialAd ad;

    /** The ad units of the loads asked for, in order. */
    public static List<String> requestedAdUnits() {
        return REQUESTED;
    }

    @Implementation
    protected void loadAd(PublisherAdRequest request) {
        REQUESTED.add(ad.getAdUnitId());
        AdListener listener = ad.getAdListener();
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL));
    }
}
