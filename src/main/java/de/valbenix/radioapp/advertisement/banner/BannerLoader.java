/*
 * Loads a banner straight into a ViewGroup supplied by the caller instead of a dedicated view. The
 * constructor resolves the ad-space key and immediately asks AdController for a banner; the
 * anonymous controller then empties rootView and adds the ad once it is ready. A first failure
 * retries once with the fallback banner, and a second empties and hides rootView. cancel pauses
 * and destroys the current ad, and any ad that arrives after cancelling is disposed of instead of
 * shown.
 */
package de.valbenix.radioapp.advertisement.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.model.advertisement.AdvertisementSize;
import de.valbenix.radioapp.util.Log;

public class BannerLoader {

    private static final String TAG = "BannerLoader";
    private final Context context;
    private final String key;
    private final ViewGroup rootView;
    private boolean fallbackMode;
    private boolean isCanceled;

    /**
     * With a null context the key stays null, so load logs and returns without making a request.
     * Field initializers run before this body, so bannerRequestController already exists when load
     * is called.
     */
    public BannerLoader(Context mContext, int advSpaceId, ViewGroup rootView) {
        this.context = mContext;
        if (context != null) {
            key = context.getString(advSpaceId);
        }
        else {
            key = null;
        }
        this.rootView= rootView;
        load();
    }

    public BannerLoader(Context mContext, String advSpaceId, ViewGroup rootView) {
        this.context = mContext;
        key = advSpaceId;
        this.rootView= rootView;
        load();
    }


    /**
     * Forwards resume to the known ad view types; other types and null are ignored.
     */
    private void onResume(View adView) {
        if (adView != null) {
            if (adView instanceof PublisherAdView) {
                Log.i(TAG, "RESUMING PUBLISHER AD VIEW");
                ((PublisherAdView) adView).resume();
            } else if (adView instanceof AdView) {
                Log.i(TAG, "RESUMING AD VIEW");
                ((AdView) adView).resume();
            }
            else if (adView instanceof WebView) {
                Log.i(TAG, "RESUMING WebView AD VIEW");
                ((WebView) adView).onResume();
            }
        }
    }

    /**
     * Forwards pause to the known ad view types; other types and null are ignored.
     */
    private void onPause(View adView) {
        if (adView != null) {
            if (adView instanceof PublisherAdView) {
                Log.i(TAG, "PAUSING PUBLISHER AD VIEW");
                ((PublisherAdView) adView).pause();
            }
            else if (adView instanceof AdView) {
                Log.i(TAG, "PAUSING AD VIEW");
                ((AdView) adView).pause();
            }
            else if (adView instanceof WebView) {
                Log.i(TAG, "PAUSING WebView AD VIEW");
                ((WebView) adView).onPause();
            }
        }
    }

    /**
     * Forwards destroy to the known ad view types; other types and null are ignored.
     */
    private void onDestroy(View adView) {
        if (adView != null) {
            if (adView instanceof PublisherAdView) {
                Log.i(TAG, "DESTROYING PUBLISHER AD VIEW");
                ((PublisherAdView) adView).destroy();
            }
            else if (adView instanceof AdView) {
                Log.i(TAG, "DESTROYING AD VIEW");
                ((AdView) adView).destroy();
            }
            else if (adView instanceof WebView) {
                Log.i(TAG, "DESTROYING WebView AD VIEW");
                ((WebView) adView).destroy();
            }
        }
    }

    /**
     * Any missing input ends the load with only a log entry: no callback fires and rootView is
     * left untouched.
     */
    private void load() {
        if ( isCanceled) {
            Log.i(TAG, "load banner canceled");
            return;
        }
        if ( context == null) {
            Log.e(TAG, "Error: context is null");
            return;
        }
        if ( key == null) {
            Log.e(TAG, "Error: key is null");
            return;
        }
        if ( rootView == null) {
            Log.e(TAG, "Error: rootView is null");
            return;
        }

        Log.i(TAG, "Loading Banner for: " + key);
        bannerRequestController = bannerRequestController;
        // Runs from the constructor, so getMaxWidth sees whatever width rootView has at that
        // moment.
        AdController.getInstance().loadBanner(context, key, bannerRequestController);
    }

    private IBannerRequestController bannerRequestController = new IBannerRequestController() {
        @Override
        public Integer getMaxWidth() {

            // For example, a root 720 px wide with no padding at density 2 gives 360 dp. Nothing
            // here rejects 0, which is what an unlaid-out rootView yields.
            int desiredAdWidthInDP = (int) ((rootView.getWidth() - rootView.getPaddingLeft() - rootView.getPaddingRight()) / context.getResources().getDisplayMetrics().density);
            if (desiredAdWidthInDP == 0) {
                Log.w(TAG, "maxWidth is unknown");
                return desiredAdWidthInDP;
            }
            Log.i(TAG, "maxWidth = " + desiredAdWidthInDP + "dp");

            return desiredAdWidthInDP;
        }

        @Override
        public void onViewCreated(View view) {
            if ( isCanceled) return;
            Log.i(TAG, "onViewCreated");
        }

        @Override
        public void onViewReady(View view) {
            if ( isCanceled) {
                onPause(view);
                onDestroy(view);
                return;
            }
            // Stored before attaching, so cancel can dispose of the ad once it is shown.
            adView = view;

            Log.i(TAG, "onViewReady");
            // Clears earlier content so the root holds only this ad.
            rootView.removeAllViews();
            rootView.setVisibility(View.VISIBLE);

            view.setVisibility(View.VISIBLE);
            if (view instanceof WebView) {
                final WebView webView = (WebView) view;
                Log.i(TAG, "onViewReady : ADDING WebView with URL = " + webView.getUrl());

                webView.setScrollContainer(false);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                webView.setLayoutParams(lp);

            }
            else {
                Log.i(TAG, "onViewReady : ADDING " + view.getClass().getCanonicalName());
            }

            // Views other than WebView are added with the layout params they already carry.
            rootView.addView(view);
        }

        @Override
        public void onNoBannerToDisplay() {
            Log.e(TAG, "onNoBannerToDisplay");
        }

        @Override
        public void onAdFailedToLoad() {
            // The fallback reuses this same controller, so its failure lands here. A cancelled
            // loader also ends here instead of starting a retry.
            if ( fallbackMode  || isCanceled) {
                Log.e(TAG, "onAdFailedToLoad in fallbackMode");
                rootView.removeAllViews();
                rootView.setVisibility(View.GONE);
            }
            else {
                fallbackMode = true;
                // if one fails, then use the fallback controller
                Log.e(TAG, "onAdFailedToLoad, try fallback ");
                rootView.removeAllViews();
                AdController.getInstance().loadFallbackBanner(rootView.getContext(), this);
            }
        }

        @Override
        public Integer getMaxHeight() {
            return null;
        }

        @Override
        public void notifyAdSize(AdSize adSize) {

        }

        @Override
        public void notifyWebViewSize(AdvertisementSize size) {

        }

    };

    /**
     * The last ad shown, so cancel can pause and destroy it.
     */
    private View adView;

    /**
     * Runs only once; later calls return early. The flag is set before disposing, so callbacks
     * already in flight see the cancellation.
     */
    public void cancel() {
        if ( isCanceled) return;
        this.isCanceled =  true;

        if ( adView != null) {
            onPause(adView);
            onDestroy(adView);
        }
    }
}
