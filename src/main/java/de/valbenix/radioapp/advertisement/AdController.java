/*
 * Decides whether and which ad is shown for banners, pre-stream spots and interstitials, as one
 * shared instance. initOrUpdate stores the ad configuration and creates or refreshes one
 * CappingController per AdContentType. The banner, pre-stream and interstitial paths check that
 * controller's cap unless ignoreCappingConfigured is set. They then pick a provider entry through
 * requestAdvertisementData and build the matching implementation. Display callbacks such as
 * notifyBannerShown or an interstitial close raise the count. The ad data and the controller map
 * are read and written under dataAccessLock, and requestAdvertisementData yields null until
 * initOrUpdate has supplied data.
 */
package de.valbenix.radioapp.advertisement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import de.ellefen.app.android.radio.R;
import de.ralnelin.rms.RMSLoader;
import de.valbenix.radioapp.BaseMainActivity;
import de.valbenix.radioapp.advertisement.banner.BannerLoader;
import de.valbenix.radioapp.advertisement.banner.IBannerImplementation;
import de.valbenix.radioapp.advertisement.banner.IBannerRequestController;
import de.valbenix.radioapp.advertisement.banner.impl.AdmobBannerImplementation;
import de.valbenix.radioapp.advertisement.banner.impl.DfpBannerImplementation;
import de.valbenix.radioapp.advertisement.banner.impl.WebviewBannerImplementation;
import de.valbenix.radioapp.advertisement.capping.CappingController;
import de.valbenix.radioapp.advertisement.capping.CappingException;
import de.valbenix.radioapp.advertisement.interstistial.IInterstitialLoader;
import de.valbenix.radioapp.advertisement.interstistial.InterstitialLoader;
import de.valbenix.radioapp.advertisement.interstistial.InterstitialLoaderListener;
import de.valbenix.radioapp.advertisement.prestream.PreStreamController;
import de.valbenix.radioapp.advertisement.prestream.PreStreamControllerFactory;
import de.valbenix.radioapp.advertisement.prestream.PreStreamException;
import de.valbenix.radioapp.model.advertisement.AdContentType;
import de.valbenix.radioapp.model.advertisement.AdProviderType;
import de.valbenix.radioapp.model.advertisement.AdvertisementCategoryDataVO;
import de.valbenix.radioapp.model.advertisement.AdvertisementConfigVO;
import de.valbenix.radioapp.model.advertisement.AdvertisementVO;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;
import de.valbenix.radioapp.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdController {

    private final static boolean LOG = true;
    public final static String TAG = "AdController2";
    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static AdController controller;

    /**
     * Guards data and the cappingControllers map, so that initOrUpdate, requestAdvertisementData
     * and getCappingController do not interleave a read with an update.
     */
    private static volatile Object dataAccessLock = new Object();

    /**
     * Latest configuration passed to initOrUpdate; while it is null, requestAdvertisementData
     * returns null for every request.
     */
    private AdvertisementVO data = null;

    public final static String FALLBACK_CATEGORY_KEY = "fallback";

    public final static String ADVERTISEMENT_SERVICE_NAME = "AdvertisementIntentService";

    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    public final static int ADVERTISEMENT_POLLING_FREQUENCY = 10 * 60 * 1000;

    /**
     * Holds the back-navigation interstitial being preloaded;
     * checkoutPreloadedBackNavigationAdForDisplay hands it out and puts a fresh loader in its
     * place.
     */
    private InterstitialLoader backNavigationInterstitialPreloader = new InterstitialLoader();

    private ViewGroup adContainer;
    private ViewGroup bottomContainer;
    /**
     * When true, clearBottomContainer keeps the bottom views and loadBottomAd starts no new
     * banner.
     */
    private boolean bottomContainerLock;
    /**
     * Banner load currently targeting bottomContainer; it is cancelled before a new one starts and
     * when the container is cleared or replaced.
     */
    private BannerLoader bottomBannerLoader;
    private RMSLoader rmsLoader;
    /**
     * Whether a pre-stream ad has been sent; setPrestreamSent also recomputes the static URL
     * parameter from it.
     */
    private boolean prestreamSent;

    /**
     * One CappingController per AdContentType, filled by initOrUpdate; before that, lookups return
     * null and each caller handles that case its own way.
     */
    private Map<AdContentType, CappingController> cappingControllers = new HashMap<>();
    /**
     * When true, the cap checks for banners, pre-streams and interstitials are bypassed and
     * pre-stream and interstitial counts are not increased; banner views are still counted.
     */
    private boolean ignoreCappingConfigured;

    /**
     * Cached by the first getTestDevices call that has a non-null context.
     */
    private String[] testDevices;

    private AdController() {
    }

    public static AdController getInstance() {
        // Lazily creates the shared instance on first use.
        if (controller == null)
            controller = new AdController();
        return controller;
    }

    //
    // nur zum einstellen der Capping-Logic !
    //
    public boolean isIgnoreCappingConfigured() {
        return ignoreCappingConfigured;
    }

    //
    // nur zum einstellen der Capping-Logic !
    //
    public void setIgnoreCappingConfigured(boolean ignoreCappingConfigured) {
        this.ignoreCappingConfigured = ignoreCappingConfigured;
        Log.i(TAG, "SET ignoreCappingConfigured = " + ignoreCappingConfigured);
    }

    public void registerAdContainer(ViewGroup adContainer) {
        // The field is assigned before the null check, so a null argument replaces the stored
        // container and then throws.
        this.adContainer = adContainer;
        if (this.adContainer == null)
            throw new IllegalArgumentException("AD(RMSI) CONTAINER IS NULL. ABORTING");
    }

    public void clearBottomContainer() {
        // cancel bottom banner if still running since it has been requested
        if (bottomBannerLoader != null)
            bottomBannerLoader.cancel();
        // A locked container keeps its views; only the pending loader is cancelled.
        if (bottomContainer != null && !bottomContainerLock)
            bottomContainer.removeAllViews();
    }

    public void lockBottomContainer(boolean set) {
        bottomContainerLock = set;
    }

    public boolean isContainerLocked() {
        return bottomContainerLock;
    }

    public void registerBottomContainer(ViewGroup adContainer) {
        // Clears the old container first (unless locked), so no pending banner keeps loading into
        // the old container after the switch.
        clearBottomContainer();
        bottomContainer = adContainer;
    }

    public void loadBottomAd(FragmentActivity activity, int bannerCategory) {
        if (bottomBannerLoader != null) {
            bottomBannerLoader.cancel();
        }
        // The previous loader is cancelled even when no new one starts; bannerCategory is a string
        // resource id that is resolved to the category name.
        if (bottomContainer != null && !isContainerLocked())
            bottomBannerLoader = new BannerLoader(activity, activity.getResources().getString(bannerCategory), bottomContainer);
    }

    @Nullable
    public RMSLoader getRmsLoader() {
        return rmsLoader;
    }

    public void setRmsLoader(RMSLoader rmsLoader) {
        this.rmsLoader = rmsLoader;
    }

    public void clearAdContainer() {
        if (adContainer != null)
            adContainer.removeAllViews();
    }

    public void initOrUpdate(AdvertisementVO data) {
        // Runs under dataAccessLock, so readers see data and the controllers replaced as one step.
        synchronized (dataAccessLock) {
            Log.i(TAG, "INSERT DATA");
            this.data = data;

            // Every content type gets a controller even when the config has no entry for it or
            // data is null; in that case it is built or updated with a null config.
            for (AdContentType contentType : AdContentType.values()) {
                AdvertisementConfigVO configVO = null;
                if (data != null && data.getConfig() != null) {
                    configVO = data.getConfig().get(contentType.getJsonKey());
                }
                CappingController controller = cappingControllers.get(contentType);
                // Existing controllers are updated in place, so the object held in the map stays
                // the same; a new one is created only the first time a type is seen.
                if (controller == null) {
                    Log.i(TAG, "CREATE CAPPING CONTROLLER [" + contentType.getJsonKey() + "]");
                    controller = new CappingController(contentType.getJsonKey(), configVO);
                    cappingControllers.put(contentType, controller);
                } else {
                    Log.i(TAG, "UPDATE CAPPING CONTROLLER [" + contentType.getJsonKey()  + "]");
                    controller.initOrUpdate(configVO);
                }
            }
        }
    }

    // used in streamplaying service
    public static String dirtyPrestreamSentParameterForStreamPlayingService = "&prestreamSent=false";

    /**
     * Builds the prestreamSent URL parameter. It is true once a pre-stream was sent, otherwise the
     * inverse of the configured prestreamenabled flag, and false when no pre-stream config exists.
     * Example: not sent with prestreamenabled = true gives "&prestreamSent=false", and with
     * prestreamenabled = false it gives "&prestreamSent=true".
     */
    private String getPrestreamUrlParameter() {
        String prestreamSentParameter;
        if (isPrestreamSent()) {
            prestreamSentParameter = "&prestreamSent=true";
        } else {
            if (getPrestreamSentDefaultValue() != null) {
                boolean invertedPrestreamDefaultValue = !getPrestreamSentDefaultValue();
                prestreamSentParameter = "&prestreamSent=" + invertedPrestreamDefaultValue;
            } else {
                prestreamSentParameter = "&prestreamSent=false";
            }
        }
        Log.i(TAG, "AD PRESTREAM SENT PARAMETER : " + prestreamSentParameter +
                " (isPrestreamSent = " + isPrestreamSent() + " / prestreamSentDefaultValue = " + getPrestreamSentDefaultValue());
        return prestreamSentParameter;
    }

    public boolean isPrestreamSent() {
        return prestreamSent;
    }

    public void setPrestreamSent(boolean prestreamSent) {
        Log.i(TAG, "SET AD PRESTREAM SENT: " + prestreamSent);
        this.prestreamSent = prestreamSent;
        // Refreshes the static parameter on each set, so readers of that field see the new state.
        dirtyPrestreamSentParameterForStreamPlayingService = getPrestreamUrlParameter();
        Log.i(TAG, "dirtyPrestreamSentParameterForStreamPlayingService: " + dirtyPrestreamSentParameterForStreamPlayingService);
    }

    /**
     * Returns null when there is no pre-stream controller or it has no config;
     * getPrestreamUrlParameter then falls back to false.
     */
    public Boolean getPrestreamSentDefaultValue() {
        Boolean ret = null;
        CappingController controller = getCappingController(AdContentType.PRESTREAM);
        if (controller != null) {
            AdvertisementConfigVO configVO = controller.getConfigVO();
            if (configVO != null) {
                ret = configVO.getPrestreamenabled();
            }
        }
        return ret;
    }

    /**
     * Counts a finished pre-stream against its cap unless capping is ignored; a CappingException
     * from increaseCapping is logged and swallowed.
     */
    public void notifyPrestreamFinishedIncreaseCapping(AdProviderType providerType) {
        try {
            Log.w(TAG, "PRESTREAM AD FINISHED [" + providerType + "]. UPDATE CAPPING CONTROLLER / INCREASE CAPPING ");

            if (this.isIgnoreCappingConfigured()) {
                Log.w(TAG, "NOTIFY CAPPING CONTROLLER SKIPPED - IGNORE CAPPING BY CONFIG");
            } else {
                CappingController controller = getCappingController(AdContentType.PRESTREAM);
                if (controller != null)
                    controller.increaseCapping();
                else
                    Log.e(TAG, "CAPPING CONTROLLER IS NULL.");
            }
        } catch (CappingException e) {
            Log.e(TAG, "POSSIBLE ERROR: PRESTREAM ADVERTISEMENT IS CURRENTLY CAPPED ON notifyPrestreamFinishedIncreaseCapping.");
        }
    }

    @Nullable
    public PreStreamController nextPreStream(FragmentActivity fragmentActivity) {
        // Returns null when the pre-stream controller is missing or capped; creation errors are
        // logged and also yield null, so callers only need a null check.
        if (shouldCapNextPreStream()) {
            return null;
        } else {
            try {
                return createNextPreStreamController(fragmentActivity);
            } catch (PreStreamException e) {
                Log.e(TAG, "creating Next Prestream Controller failed", e);
            } catch (Exception e) {
                Log.e(TAG, "creating Next Prestream Controller failed", e);
            }
            return null;
        }
    }

    /**
     * A missing controller counts as capped, so no pre-stream runs before initOrUpdate;
     * ignoreCappingConfigured bypasses the cap but not the missing-controller case.
     */
    private boolean shouldCapNextPreStream() {
        CappingController controller = getCappingController(AdContentType.PRESTREAM);
        if (controller == null) {
            Log.w(TAG, "AD/CAPPING CONTROLLER NOT YET INITIALIZED.");
            return true;
        } else if (!this.isIgnoreCappingConfigured() && controller.isCurrentlyCapped()) {
            Log.w(TAG, "PRESTREAM ADVERTISEMENT IS CURRENTLY CAPPED");
            return true;
        }
        // else  if controller != null && not capped
        return false;
    }

    private PreStreamController createNextPreStreamController(FragmentActivity fragmentActivity) throws PreStreamException, IOException {
        if (fragmentActivity == null)
            return null;

        // Pre-streams always use the "default" category and allow any provider (null filter).
        IAdvertisementData data = requestAdvertisementData("default", AdContentType.PRESTREAM, null);

        if (data != null) {
            // An entry whose name maps to no AdProviderType becomes an exception, which
            // nextPreStream logs before returning null.
            AdProviderType type = AdProviderType.forNameKey(data.getName());
            if (type == null)
                throw new PreStreamException("Unknown Provider: " + data.getName());

            // Passes adContainer as last registered, which is still null if registerAdContainer
            // was never called.
            return new PreStreamControllerFactory().create(fragmentActivity, type, data, adContainer);

        } else {
            return null;
        }
    }

    @NonNull
    private IAdvertisementData getDebugVideopazaAdvertisementData() {
        AdvertisementCategoryDataVO webviewDebugData = new AdvertisementCategoryDataVO();
        webviewDebugData.setName(AdProviderType.VIDEOPLAZA.getNameKey());
        ArrayList<String> dataIds = new ArrayList<>();
        dataIds.add("standard");
        webviewDebugData.setIds(dataIds);
        return webviewDebugData;
    }

    @NonNull
    private IAdvertisementData getDebugRMSAdvertisementData() {
        AdvertisementCategoryDataVO webviewDebugData = new AdvertisementCategoryDataVO();
        webviewDebugData.setName(AdProviderType.RMSI.getNameKey());
        ArrayList<String> dataIds = new ArrayList<>();
        dataIds.add("http://delivery.adam.rmsi.de/vast/1235/vast.xml?sid=[SESSION-ID]&lid=[LISTENER-ID]");
        webviewDebugData.setIds(dataIds);
        return webviewDebugData;
    }

    public void loadFallbackBanner(Context context, IBannerRequestController listener) {
        loadBanner(context, FALLBACK_CATEGORY_KEY, listener);
    }

    /**
     * Reports every outcome through the listener, and without a listener nothing happens. A cap or
     * an empty selection calls onNoBannerToDisplay; an unknown or unsupported provider calls
     * onAdFailedToLoad.
     */
    public void loadBanner(Context context, String category, @Nullable IBannerRequestController listener) {
        if (listener == null)
            return;
        try {
            CappingController controller = getCappingController(AdContentType.BANNER);
            // With no controller, or with capping ignored, loading goes on without a cap check.
            if (controller != null) {
                if (!isIgnoreCappingConfigured()) {
                    if (controller.isCurrentlyCapped()) {
                        // Thrown only to reach the catch below, which reports that there is no
                        // banner.
                        throw new CappingException("Banner Ads are currently capped");
                    }
                } else {
                    Log.e(TAG, "BANNER CAPPING NOT ACTIVE. Capping disabled by config");
                }
            } else {
                Log.e(TAG, "BANNER CAPPING NOT ACTIVE. Cappingcontroller is null.");
            }

            IAdvertisementData data = requestAdvertisementData(category, AdContentType.BANNER, null);
            if (data != null) {
                AdProviderType type = AdProviderType.forNameKey(data.getName());
                if (type == null)
                    throw new IOException("Unknown Provider: " + data.getName());

                IBannerImplementation implementation;
                // Only ADMOB, DFP and WEBVIEW have banner implementations; any other known
                // provider falls to default and is reported as a load failure.
                switch (type) {
                    case ADMOB:
                        implementation = new AdmobBannerImplementation();
                        break;
                    case DFP:
                        implementation = new DfpBannerImplementation();
                        break;
                    case WEBVIEW:
                        implementation = new WebviewBannerImplementation();
                        break;
                    default:
                        throw new IOException("Unknown Provider: " + data.getName());
                }
                implementation.create(context, data, listener);
            } else {
                listener.onNoBannerToDisplay();
            }
        } catch (CappingException e) {
            Log.e(TAG, "CappingException" + e.getMessage());
            listener.onNoBannerToDisplay();
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            listener.onAdFailedToLoad();
        }
    }

    /**
     * Counts the banner view even when ignoreCappingConfigured is set, unlike the pre-stream and
     * interstitial notifications; a CappingException is only logged.
     */
    public void notifyBannerShown() {
        Log.i(TAG, "notifyBannerShown");
        CappingController controller = getCappingController(AdContentType.BANNER);
        if (controller != null) {
            Log.i(TAG, "notifyBannerShown: increase banner capping");
            try {
                controller.increaseCapping();
            } catch (CappingException e) {
                Log.w(TAG, "notifyBannerShown: CappingException - " + e.getMessage());
            }
        } else {
            Log.e(TAG, "notifyBannerShown: Capping Controller is null");
        }
    }

    /**
     * Both builders add every configured test device hash and pass the entry's custom targeting as
     * AdMob network extras; they differ only in the request type they build.
     */
    public PublisherAdRequest.Builder createPublisherAdRequestBuilder(Context context, IAdvertisementData data) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        for (String testDeviceHash : getTestDevices(context)) {
            builder.addTestDevice(testDeviceHash);
        }
        builder.addNetworkExtras(new AdMobExtras(AdvertisementDataUtil.getCustomTargetingBundle(data)));
        return builder;
    }

    public AdRequest.Builder createAdRequestBuilder(Context context, IAdvertisementData data) {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String testDeviceHash : getTestDevices(context)) {
            builder.addTestDevice(testDeviceHash);
        }
        builder.addNetworkExtras(new AdMobExtras(AdvertisementDataUtil.getCustomTargetingBundle(data)));
        return builder;
    }

    public void resetBackNavigationAdPreloader() {
        Log.i(TAG, "RESET BACK NAVIGATION INTERSTITIAL PRELOADER ON ACTIVITY CREATE");
        backNavigationInterstitialPreloader.reset();
    }

    public boolean preloadBackNavigationAd(Context context, int resourceIdBackNavigationCategory) {
        // Resolves the string resource id to the category name and delegates.
        return preloadBackNavigationAd(context, context.getString(resourceIdBackNavigationCategory));
    }

    public boolean preloadBackNavigationAd(Context context, String category) {

        Log.i(TAG,"preloadBackNavigationAd INTERSTITIAL for category: " + category);
        // Only onAdClosed acts: closing the preloaded interstitial counts it against the
        // interstitial cap through the shared instance.
        return backNavigationInterstitialPreloader.preloadAd(context, category, new InterstitialLoaderListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG,"preloadBackNavigationAd INTERSTITIAL LISTENER - increase capping");
                AdController.getInstance().notifyInterstitialClosedIncreaseCapping();
            }
        });
    }

    /**
     * Returns the preloaded interstitial only when it has loaded and is not capped; a missing
     * controller or ignored capping skips the cap check. On success the field gets a new empty
     * loader, so a second call does not return the same ad and a new preload is needed.
     */
    public InterstitialLoader checkoutPreloadedBackNavigationAdForDisplay(BaseMainActivity activity) {
        InterstitialLoader interstitial = backNavigationInterstitialPreloader;
        boolean fullScreenAdLoaded = interstitial.isAdLoaded();
        if (fullScreenAdLoaded) {

            CappingController controller = getCappingController(AdContentType.INTERSTITIAL);

            Log.i(TAG, "checkoutPreloadedBackNavigationAdForDisplay: isIgnoreCappingConfigured = " + this.isIgnoreCappingConfigured());

            if (controller != null && !this.isIgnoreCappingConfigured()) {
                if (controller.isCurrentlyCapped()) {
                    Log.i(TAG, "checkoutPreloadedBackNavigationAdForDisplay: INTERSTITIAL CURRENTLY CAPPED");
                    return null;
                }
            } else {
                Log.e(TAG, "checkoutPreloadedBackNavigationAdForDisplay: cappingController is null / no capping cotrol!");
            }
            Log.i(TAG, "checkoutPreloadedBackNavigationAdForDisplay: INTERSTITIAL LOADED. RETURNING INTERSTITIAL AD");
            backNavigationInterstitialPreloader = new InterstitialLoader();
            return interstitial;
        } else {
            Log.w(TAG, "showPreloadedBackNavigationAd: INTERSTITIAL NOT YET LOADED");
            return null;
        }
    }

    /**
     * Returns true only when increaseCapping throws because the interstitial was already capped,
     * and false otherwise, including when counting is skipped.
     */
    public boolean notifyInterstitialClosedIncreaseCapping() {
        CappingController controller = getCappingController(AdContentType.INTERSTITIAL);
        if (controller != null && !this.isIgnoreCappingConfigured()) {
            try {
                controller.increaseCapping();
            } catch (CappingException e) {
                Log.e(TAG, "notifyInterstitialClosedIncreaseCapping: POSSIBLE ERROR: INTERSTITIAL ALREADY CAPPED: " + e.getMessage());
                return true;
            }
        } else {
            if (controller == null)
                Log.e(TAG, "ERROR: INTERSTITIAL cappingController is null");
            if (this.isIgnoreCappingConfigured())
                Log.e(TAG, "isIgnoreCappingConfigured - IGNORE INTERSTITIAL CAPPING INCREASE");
        }
        return false;
    }

    /**
     * Unless forceLoad is set or capping is ignored, a missing or capped interstitial controller
     * returns null before loading. Otherwise a new loader is started and returned only if
     * preloadAd reports success.
     */
    public IInterstitialLoader loadInterstitialAd(Context context, String category, InterstitialLoaderListener listener, boolean forceLoad) {
        if (!forceLoad && !this.isIgnoreCappingConfigured()) {

            CappingController controller = getCappingController(AdContentType.INTERSTITIAL);
            if (controller == null || controller.isCurrentlyCapped()) {
                return null;
            }
        }
        IInterstitialLoader interstitial = new InterstitialLoader();
        boolean interstitialLoaded = interstitial.preloadAd(context, category, listener);
        return interstitialLoaded ? interstitial : null;
    }

    @Nullable
    public IAdvertisementData requestAdvertisementData(String categoryName, @Nullable AdContentType contentType, @Nullable Set<AdProviderType> allowedProviders) {
        // A null contentType yields null without touching the data.
        if (cappingControllers == null || contentType == null) {
            Log.i(TAG, "requestAdvertisementData [" + contentType + "] failed. cappingController or adContentType is null");
            return null;
        }
        IAdvertisementData ad = null;

        // Reads data under the same lock that initOrUpdate writes it under.
        synchronized (dataAccessLock) {
            if (this.data != null) {
                List<IAdvertisementData> dataList = this.data.getAdSubCategory(categoryName, contentType);

                // Filters the named category's entries by allowedProviders (null allows all),
                // picks one by weight, and returns null for a nameless entry. The "default"
                // category is used only when the named one is missing or empty, not when its
                // entries are filtered out or skipped. Example: "news" with no entries tries the
                // default entries of the same content type.
                if (dataList != null && dataList.size() > 0) {
                    Log.i(TAG, "requestAdvertisementData [" + contentType + "] - ENTRIES IN MAIN CATEGORY FOUND");
                    List<IAdvertisementData> ads = AdvertisementDataUtil.filterCategories(dataList, allowedProviders);
                    ad = AdvertisementDataUtil.getRandomEntry(ads);
                    if (AdvertisementDataUtil.isAdvertisementSkipped(ad)) {
                        Log.i(TAG, "requestAdvertisementData [" + contentType + "] - MAIN CATEGORY AD SKIPPED / IS NULL");
                        ad = null;
                    } else
                        Log.i(TAG, "requestAdvertisementData [" + contentType + "] - MAIN CATEGORY AD PROVIDER = " + ad.getName());
                } else {
                    Log.i(TAG, "requestAdvertisementData [" + contentType + "] - NO ENTRIES IN [" + categoryName + "] CATEGORY. USE DEFAULT CATEGORY");
                    ad = AdvertisementDataUtil.getRandomEntry(AdvertisementDataUtil.filterCategories(this.data.getAdSubCategory("default", contentType), allowedProviders));

                    if (AdvertisementDataUtil.isAdvertisementSkipped(ad)) {
                        Log.i(TAG, "requestAdvertisementData [" + contentType + "] - DEFAULT CATEGORY AD SKIPPED / IS NULL");
                        ad = null;
                    } else
                        Log.i(TAG, "requestAdvertisementData [" + contentType + "] - DEFAULT CATEGORY AD PROVIDER = " + ad.getName());
                }
            } else {
                Log.e(TAG, "requestAdvertisementData - data is not initialized");
            }
            return ad;
        }
    }


    /**
     * Returns null for types that initOrUpdate has not populated yet.
     */
    private CappingController getCappingController(AdContentType type) {
        CappingController ret = null;
        synchronized (dataAccessLock) {
            ret = cappingControllers.get(type);
            if (ret == null)
                Log.e(TAG, "Capping Controller not found for type " + type);
        }
        return ret;
    }

    /**
     * Loads the test device list once from resources and caches it; called without a context
     * before that, it returns an empty array and tries again next time.
     */
    public String[] getTestDevices(Context context) {
        if (testDevices == null && context != null)
            testDevices = context.getResources().getStringArray(R.array.advertisement_test_devices);

        if (testDevices == null)
            return new String[0];

        return testDevices;
    }


}
