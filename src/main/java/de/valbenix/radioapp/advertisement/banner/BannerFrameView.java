/*
 * A FrameLayout that hosts one banner ad for an advertisement category, read from XML attributes
 * or set in code. It starts invisible as a placeholder. When the loader reports the ad's height,
 * it reserves that height, then swaps in the ad view once it is ready. Loading starts from load
 * when the width is already known, otherwise from onSizeChanged at the first non-zero width. The
 * static loadLock plus the loaded flag stop a frame from requesting twice. A first failure retries
 * once through the fallback banner; a second failure or a no-banner answer collapses the frame to
 * GONE and forwards to the registered callbacks.
 */
package de.valbenix.radioapp.advertisement.banner;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.model.advertisement.AdvertisementSize;
import de.valbenix.radioapp.util.Log;

public class BannerFrameView extends FrameLayout {

    /**
     * When true, init starts the frame INVISIBLE, so it takes layout space but draws nothing until
     * an ad is ready.
     */
    public static final boolean SHOW_EMPTY_PLACEHOLDER_BEFORE_FINISH_LOADING = true ;

    private static final String TAG = "BannerFrameView";

    private IBannerViewCallbacks bannerViewCallbacks;

    /**
     * Static, so it is shared by every frame; load applies it as the minimum height only when it
     * is positive.
     */
    private static int defaultMinHeight = 0;

    public static final boolean STORE_MIN_HEIGHT_AS_DEFAULT_MIN_HEIGHT_VALUE = false ;
    public static final boolean COLLAPSE_FRAME_IF_ADD_FAILS_TO_LOAD = false;

    private String advertisementCategory;

    /**
     * Set by onViewReady; the lifecycle methods pause, resume and destroy whatever view is stored
     * here.
     */
    private View adView;

    /**
     * Makes onPause and onResume act as a toggle: a resume without an earlier pause is ignored,
     * and so is a second pause.
     */
    private boolean paused;

    /**
     * If false, onViewReady adds the ad but leaves the frame itself invisible until
     * updateAutomaticVisibility(true) is called.
     */
    private boolean automaticallyVisible;

    /**
     * Set only by the second failure; together with noBanner it keeps updateAutomaticVisibility
     * from un-hiding a collapsed frame.
     */
    private boolean failed;
    private boolean noBanner;
    /**
     * Becomes true after the first failure; from then on, requests from onSizeChanged and the next
     * failure take the fallback path.
     */
    private boolean fallbackMode;

    public BannerFrameView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BannerFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BannerFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public IBannerViewCallbacks getBannerViewCallbacks() {
        return bannerViewCallbacks;
    }

    public void setBannerViewCallbacks(IBannerViewCallbacks bannerViewCallbacks) {
        this.bannerViewCallbacks = bannerViewCallbacks;
    }

    /**
     * Inflates without attaching and then adds the whole inflated layout, so it lands in container
     * exactly once. Returns the inner view with id banner_frame_view, or null for a null
     * container. The cast relies on that layout containing this class under that id.
     */
    public static BannerFrameView inflateAndAdd(ViewGroup container) {
        if (container == null) return null;

        View bannerViewLayout = LayoutInflater.from(container.getContext()).inflate(R.layout.item_banner_padding_bottom_leftright, container, false);
        container.addView(bannerViewLayout);
        return (BannerFrameView)  bannerViewLayout.findViewById(R.id.banner_frame_view);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (SHOW_EMPTY_PLACEHOLDER_BEFORE_FINISH_LOADING)
        setVisibility(View.INVISIBLE);

        // Descendants cannot take focus, so an ad's own views never steal keyboard or D-pad focus
        // from the surrounding screen.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Attributes must be parsed before load so that the category is known when load checks it.
        parseAttributes(context, attrs, defStyle);

        // Automatic visibility is on only when the XML supplied a category. During construction
        // the view has not been laid out, so its width is zero and load normally stops at the
        // width check; the actual request then comes from onSizeChanged.
        this.load(context, advertisementCategory != null);
    }

    public String getAdvertisementCategory() {
        return advertisementCategory;
    }

    /**
     * An invalid resource id is logged and leaves the category unchanged. Neither setter starts a
     * load; the new category is used by the next onSizeChanged or load call while loaded is still
     * false.
     */
    public void setAdvertisementCategory(int resId) {
        try {
            this.advertisementCategory = getResources().getString(resId);
        }
        catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
}

    public void setAdvertisementCategory(String advertisementCategory) {
        this.advertisementCategory = advertisementCategory;
    }

    private void parseAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Views built from code pass no attributes, so the category stays null until a setter is
        // called.
        if (attrs == null) return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerFrameView);
        try {
            // first element in the styleable array is the advCategory
            this.advertisementCategory = a.getString(0);
        }
        catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        finally {
            // Runs even when reading fails, so the TypedArray is always returned to the framework.
            a.recycle();
        }
    }

    /**
     * Ad height in pixels as reported by the loader; getSuggestedMinimumHeight adds the padding to
     * it.
     */
    private int estimatedAdViewHeight = 0;

    /**
     * One controller instance per frame, handed to AdController for both the primary and the
     * fallback request, so every callback for this frame lands here.
     */
    private IBannerRequestController bannerRequestController = new IBannerRequestController() {

        @Override
        public void notifyAdSize(AdSize adSize) {
            Log.i(TAG, "REGISTER AD SIZE: " + adSize);
            if (adSize == null) return;
            // Zero or negative heights are ignored and the current placeholder height stays.
            if (adSize.getHeight() <= 0) return;
            handleAdHeight(adSize.getHeight());
        }

        @Override
        public void notifyWebViewSize(AdvertisementSize size) {
            Log.i(TAG, "REGISTER WEB VIEW SIZE " + (size == null ? "(NULL)" : size.getWidth() + " x " + size.getHeight()));

            if (size == null) return;
            // The height is an Integer that handleAdHeight unboxes, so a null here would throw
            // without this check.
            if (size.getHeight() == null) return;

            handleAdHeight(size.getHeight());
        }

        // Converts the dp height to pixels and makes the minimum height cover ad plus padding,
        // while the frame stays INVISIBLE. For example, 50 dp at 480 dpi gives 150 px; with 8 px
        // of top and bottom padding, the minimum becomes 166. setMeasuredDimension applies the
        // height at once, and requestLayout starts a measure pass that keeps it through
        // getSuggestedMinimumHeight.
        protected void handleAdHeight(int adHeight) {

            BannerFrameView frameView = BannerFrameView.this;

            estimatedAdViewHeight = convertDpToPixel(adHeight, frameView.getContext());
            frameView.setVisibility(View.INVISIBLE); // still invisible but add our missing "minimum" height that is filled later
            int paddingMinHeight = estimatedAdViewHeight + frameView.getPaddingTop() + frameView.getPaddingBottom();
            frameView.setMinimumHeight(paddingMinHeight);

            setMeasuredDimension(getMeasuredWidth(), paddingMinHeight);
            requestLayout();
            Log.i(TAG, "Set Height Placeholder: " + paddingMinHeight);
        }

        public int convertDpToPixel(float adHeight, Context context){
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // densityDpi / 160 is the scale from dp to px. The cast truncates, so 50 dp at 420 dpi
            // gives 131.25 and then 131.
            float px = adHeight * (metrics.densityDpi / 160f);
            return (int) px;
        }

        @Override
        public Integer getMaxWidth() {
            // Content width in px divided by density, truncated. For example, 1080 px wide with 16
            // px padding on each side at density 3 gives 1048 / 3 = 349 dp. Before layout this is
            // 0, which load treats as unknown.
            int desiredAdWidthInDP = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) / getContext().getResources().getDisplayMetrics().density);

            if (desiredAdWidthInDP == 0) {
                Log.w(TAG, "maxWidth is unknown");
                return desiredAdWidthInDP;
            }
            Log.i(TAG, "maxWidth = "  + desiredAdWidthInDP + "dp");

            return desiredAdWidthInDP;
        }

        @Override
        public void onViewCreated(View view) {
            Log.i(TAG, "onViewCreated: " + view.getClass().getCanonicalName());

            if ( view instanceof WebView) {
                WebView webView = (WebView) view;
                Log.i(TAG, "onViewCreated : Configuring WebView");
            }
        }

        @Override
        public void onViewReady(View view) {
            // Clears any earlier ad or leftover view, so the frame holds exactly one ad.
            BannerFrameView.this.removeAllViews();
            view.setVisibility(View.VISIBLE);
            // The frame is shown only when automaticallyVisible is set; otherwise it stays
            // INVISIBLE with its space reserved.
            if ( automaticallyVisible) setVisibility(View.VISIBLE);

            if (view instanceof WebView) {
                final WebView webView = (WebView) view;
                Log.i(TAG, "onViewReady : ADDING WebView with URL = " + webView.getUrl());

                webView.setScrollContainer(false);
                // The WebView spans the frame's width and takes its height from its content.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                webView.setLayoutParams(lp);
                BannerFrameView.this.addView(view);
            }
            else {
                Log.i(TAG, "onViewReady : ADDING " + view.getClass().getCanonicalName() + " / "+ view.getWidth() + " x " + view.getHeight());
                BannerFrameView.this.addView(view);
            }

            // Kept so that onPause, onResume and onDestroy can reach the hosted ad.
            adView = view;
        }

        @Override
        public void onNoBannerToDisplay() {
            Log.e(TAG, "onNoBannerToDisplay");
            // GONE removes the reserved space entirely, and noBanner keeps
            // updateAutomaticVisibility from showing the frame again.
            BannerFrameView.this.setVisibility(View.GONE);
            noBanner = true;
            if (bannerViewCallbacks != null) bannerViewCallbacks.onNoBannerToDisplay();
        }

        @Override
        public void onAdFailedToLoad() {

            // The second failure, which is the fallback's own failure, is final: the frame
            // collapses and the host is told.
            if ( fallbackMode) {
                Log.e(TAG, "onAdFailedToLoad in fallbackMode");
                BannerFrameView.this.setVisibility(View.GONE);
                failed = true;
                if (bannerViewCallbacks != null) bannerViewCallbacks.onAdFailedToLoad();
            }
            else {
                // Written under the same lock that onSizeChanged holds when it reads the flag to
                // choose between primary and fallback.
                synchronized (BannerFrameView.loadLock) {
                    fallbackMode = true;
                }
                // if one fails, then use the fallback controller
                Log.e(TAG, "onAdFailedToLoad, try fallback ");
                BannerFrameView.this.removeAllViews();
                // Marks a request as issued, so a later onSizeChanged or load does not start
                // another one while the fallback is running.
                loaded = true;
                // Passes this same controller, so a failure of the fallback arrives in the
                // fallbackMode branch above.
                AdController.getInstance().loadFallbackBanner(BannerFrameView.this.getContext(), this);

            }
        }

        @Override
        public Integer getMaxHeight() {
            // Reports no maximum height to the loader.
            return null;
        }
    };

    /**
     * Static, so one lock serialises the check-and-set of loaded across every frame and thread.
     */
    public static final Object loadLock = new Object();

    /**
     * Set when a request is issued; nothing here resets it, so each frame makes at most one
     * primary request plus one fallback.
     */
    boolean loaded = false;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i(TAG, "ON SIZE CHANGED. TRY LOADING");

        // the banner load request is delayed until the width of this view is known
        super.onSizeChanged(w, h, oldw, oldh);
        if (loaded) return;
        if ( w <= 0) return;
        if (advertisementCategory == null || advertisementCategory.isEmpty()) {
            Log.i(TAG, "load Banner advertisementCategory is NULL or Empty");
            return;
        }

        // second check for correct sizes, without having two loads at the same time
        synchronized (loadLock) {
            if (loaded) {
                Log.w(TAG, "WANRING: Loading Banner on size changed - BANNER ALREADY LOADED");
                return;
            }
            Log.i(TAG, "Loading Banner on size changed for: " + advertisementCategory);
            loaded = true;
            if ( fallbackMode) AdController.getInstance().loadFallbackBanner(getContext(), bannerRequestController);
            else AdController.getInstance().loadBanner(getContext(), advertisementCategory, bannerRequestController);
        }
    }

     public void load(Context context) {
         load( context, true);
     }

    /**
     * The visibility flag is stored before any early return, so it still applies to an ad that
     * arrives from a later onSizeChanged request.
     */
    public void load(Context context, boolean automaticallyVisible) {
        this.automaticallyVisible = automaticallyVisible;

        if (BannerFrameView.defaultMinHeight > 0) {

            Log.i(TAG, "Set Min Height Default: " + BannerFrameView.defaultMinHeight);
            setMinimumHeight(BannerFrameView.defaultMinHeight);
            // A GONE frame turns INVISIBLE so that the default minimum height actually reserves
            // space.
            if (getVisibility() == View.GONE) setVisibility(View.INVISIBLE);
        }

        Integer maxWidth = bannerRequestController.getMaxWidth();
        if (maxWidth == null || maxWidth <= 0) {
            Log.w(TAG, "load Banner impossible - Max width unknown");
            return;
        }
        if (advertisementCategory == null || advertisementCategory.isEmpty()) {
            Log.i(TAG, "load Banner advertisementCategory is NULL or Empty");
            return;
        }

        // second check for correct sizes, without having two loads at the same time
        synchronized (loadLock) {
            if (loaded) return;

            Log.i(TAG, "Loading Banner directly for: " + advertisementCategory);
            loaded = true;
            // Unlike onSizeChanged, this path always requests the primary banner, even in fallback
            // mode.
            AdController.getInstance().loadBanner(context, advertisementCategory, bannerRequestController);
        }
    }


    /**
     * After a failure or a no-banner answer, the frame stays GONE whatever is requested. Otherwise
     * it is VISIBLE, or INVISIBLE with its space kept.
     */
    public void updateAutomaticVisibility(boolean automaticallyVisible) {
        this.automaticallyVisible = automaticallyVisible;
        if ( failed || noBanner) return;

        if (automaticallyVisible) setVisibility(View.VISIBLE);
        else setVisibility(View.INVISIBLE);

    }


    public void onResume() {
        if (!paused) {
            Log.w(TAG, "AD VIEW not paused. Ignore onResume");
            return;
        }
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
        // Cleared for every ad type, including an unrecognised view or none at all.
        paused = false;
    }

    public void onPause() {
        if (paused) {
            Log.w(TAG, "AD VIEW already paused. Ignore onPause");
            return;
        }
        // Set before the type checks, so pausing with no ad yet still counts; a later onResume
        // will then resume whatever ad has arrived.
        paused = true;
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
     * Destroys the hosted ad but leaves it attached and keeps the adView reference.
     */
    public void onDestroy() {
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

    @Override
    protected int getSuggestedMinimumHeight() {
       // The larger of the framework minimum, which includes setMinimumHeight, and the estimated
       // ad height plus padding. This lets the placeholder keep its height before the ad view is
       // added.
       return Math.max(super.getSuggestedMinimumHeight(),
                estimatedAdViewHeight + getPaddingTop() + getPaddingBottom() );
    }
}
