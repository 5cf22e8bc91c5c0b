/*
 * Shows a weather screen with a forecast slider, an animated rain radar, temperature lists and
 * optional forecasts for the user's own location. onCreate starts a background download that fills
 * the radar, temperature and map forecast fields, and updateGui builds the screen only once all
 * three are present. When the content animation ends, the location flow starts: with own location
 * enabled it shows a placeholder and starts a 30 second timeout. It then requests the location
 * permission and runs a per-location task that picks three days of forecasts for the nearest
 * region. setRetainInstance keeps these fields across view recreation, so onCreateView can rebuild
 * from data it already has. The isActive flag and the shared lastFrame counter drive the radar
 * frame loop.
 */
package de.valbenix.radioapp.fragments.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.gd.permission.interfaces.PermissionController;
import de.gd.permission.model.Permission;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.adapter.weather.WeatherForecastPagerAdapter;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.configuration.HelpConfiguration;
import de.valbenix.radioapp.configuration.WetterConfiguration;
import de.valbenix.radioapp.controller.interfaces.LocationController;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.IMenuOptionView;
import de.valbenix.radioapp.help.HelpManager;
import de.valbenix.radioapp.help.model.HelpScreenCategoryVO;
import de.valbenix.radioapp.help.model.dao.HelpDAO;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.news.wetter.ForecastCityVO;
import de.valbenix.radioapp.model.news.wetter.MapForecastVO;
import de.valbenix.radioapp.model.news.wetter.RegenradarVO;
import de.valbenix.radioapp.model.news.wetter.TempItemVO;
import de.valbenix.radioapp.model.news.wetter.TempVO;
import de.valbenix.radioapp.model.news.wetter.WeatherRegionVO;
import de.valbenix.radioapp.model.news.wetter.dao.ForecastDAO;
import de.valbenix.radioapp.model.news.wetter.dao.RegenradarDAO;
import de.valbenix.radioapp.model.news.wetter.dao.TempDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.permission.PermissionHelper;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.ContextUtil;
import de.valbenix.radioapp.util.FileLoader;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.weather.WeatherLocationFinder;
import de.valbenix.radioapp.view.EasySwitcher;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;
import de.valbenix.radioapp.view.pager.GalleryView;
import de.valbenix.radioapp.view.pager.InfinitePagerAdapter;
import de.valbenix.radioapp.view.textview.VerdanaTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * WetterFragment - Displays the Forecast for Hessen and Germany
 */

public class WetterFragment extends BaseTypefacedFragment implements ISupportsConfigurationView {
    private final static String TAG = WetterFragment.class.getSimpleName();

    /**
     * Selects which label getForecastDayString builds: TODAY gets fixed text, while TOMORROW and
     * DAY_AFTER_TOMORROW move the calendar forward by 1 or 2 days and format that date.
     */
    private enum EDay {
        TODAY, TOMORROW, DAY_AFTER_TOMORROW
    }

    /**
     * Frame counter for the radar loop. SwapImage increments it before each swap and uses it
     * modulo the frame count, and updateGui resets it to 0. With 5 frames the runs therefore show
     * indices 1, 2, 3, 4, 0, 1, and so on, while frame 0 is already shown by initRegenradar.
     */
    private int lastFrame;
    /**
     * Set to false in onCreateView and passed to every DAO and to findNearestCity, so each request
     * here is made with the non-tablet setting.
     */
    private boolean isTablet;
    /**
     * Copy of the stored use-own-location setting. It is read in onCreate and
     * updateGuiAfterConfigChange, overwritten by the configuration complete listener, and decides
     * which branch switchShowWeatherConfig takes.
     */
    private boolean useOwnLocation = false;
    /**
     * Reset to false each time the own-location flow starts. The first accepted location sets it
     * to true, after which onLocationChanged ignores further locations and the timeout runnable
     * does nothing.
     */
    private boolean isLocationRetrieved = false;
    /**
     * Gates the radar animation: SwapImage reposts itself only while this is true. It is set in
     * onCreateView, set again in onStart and cleared in onStop.
     */
    private boolean isActive = false;
    /**
     * Current radar loop runnable, replaced on each initRegenradar call that has frames; onStart
     * uses it to restart the loop after onStop.
     */
    private SwapImage swapImage;
    /**
     * Cache of decoded radar bitmaps keyed by frame file name, so each frame is decoded only once
     * per fragment. onDestroy clears it and sets it to null, which SwapImage checks before use.
     */
    private HashMap<String, Bitmap> frameMap = new HashMap<>();
    /**
     * Nearest region found by WeatherTaskCallbacks; it is assigned on the background thread.
     */
    private WeatherRegionVO region = null;
    private View rootView = null;
    private View globalContainer = null;
    private View loadView = null;

    private LayoutInflater layoutInflater;
    private LinearLayout weatherForecastWrapper;
    private LinearLayout contentWrapper;

    private IMenuOptionView mOptionView = null;
    private WetterConfiguration wetterConfiguration;
    private EasySwitcher esConfigUseOwnLocation;

    private PermissionHelper permissionHelper;
    private HelpManager helpManager;

    /**
     * Last complete three-day result. addInitialUseOwnLocationLayout redraws it directly instead
     * of the "in progress" placeholder when it has at least 3 entries.
     */
    private ForecastCityVO[] lastWeather;
    /**
     * Main-looper handler, created lazily by requireHandler; it carries the location timeout and
     * the delayed refresh after the configuration is saved.
     */
    private Handler handler;
    /**
     * The three screen datasets. DownloadFilesTaskCallbacks writes radarData and temperatureData
     * on its background thread, but sets mapForecastData only on the UI thread after all three are
     * checked. updateGui requires every one of them to be non-null.
     */
    private MapForecastVO mapForecastData;
    private RegenradarVO radarData;
    private TempVO temperatureData;
    private LocationManager locationManager;
    /**
     * Per-location forecast task started by handleNewRegion; the timeout runnable and
     * onDestroyView cancel it.
     */
    private AsyncTask<Location, Void, ForecastCityVO[]> weatherTask;

    /**
     * Download of radar, temperature and map forecast data. It is started in onCreate and
     * restarted in onCreateView when it was cancelled before all data arrived.
     */
    private AsyncDownloadTask<Void, Void, MapForecastVO> downloadTask = null;
    /**
     * Posted 30000 ms after the own-location flow starts. If no location was accepted by then and
     * the fragment is still attached, it cancels the forecast task and replaces the placeholder
     * with the service-unavailable message. onPause and clearTimeoutTask remove it.
     */
    private final Runnable weatherTimeoutRunnable = new Runnable() {

        @SuppressWarnings({"deprecation", "deprecated"})
        @Override
        public void run() {
            if (isAdded() && !isLocationRetrieved) {
                if (weatherTask != null) {
                    weatherTask.cancel(true);
                }
                if (weatherForecastWrapper != null) {
                    clearWeatherForecastWrapper();
                    showServiceUnavailableView(weatherForecastWrapper);
                }
            }
        }
    };

    /**
     * Filled by component.inject in injectFragment; onResume and switchShowWeatherConfig use it to
     * check and request the coarse location permission.
     */
    @Inject
    protected PermissionController permissionController;

    /**
     * Fetches the location service once and caches it. It returns null while detached if nothing
     * is cached yet, and onDestroy clears the cache.
     */
    @Nullable
    private LocationManager getLocationManager() {
        if (locationManager == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            }
        }
        return locationManager;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Rebuilds the breadcrumb from scratch as two items, the weather root item and then the
     * weather label, so repeated calls never stack entries.
     */
    private void initBreadcrumb(IMenuFragment menuFragment) {
        menuFragment.clearBreadCrumb();
        menuFragment.addItemToBreadCrumb(getTargetFactory().constructWeatherBreadcrumbRootItem(getResources()));
        menuFragment.addItemToBreadCrumb(R.string.breadcrumb_label_weather);
    }

    @Override
    protected void injectFragment(ActivityComponent component) {
        super.injectFragment(component);
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the location setting, keeps the instance across recreation so downloaded data
        // survives, and starts the download.
        super.onCreate(savedInstanceState);

        wetterConfiguration = new WetterConfiguration();
        useOwnLocation = wetterConfiguration.getUseOwnLocation();

        permissionHelper = new PermissionHelper(getActivity());
        setRetainInstance(true);

        // The host activity must implement IMainActivity here, since the cast is unchecked;
        // onStart makes the same cast.
        IMenuFragment menuFragment = ((IMainActivity) getActivity()).getMenu();
        if (menuFragment != null) {
            initBreadcrumb(menuFragment);
            menuFragment.showBreadCrumb();
        }

        // Cancels any earlier download so only one task writes the data fields.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        downloadTask = new AsyncDownloadTask<>(getActivity(), new DownloadFilesTaskCallbacks());
        downloadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view tree, hidden behind the loading view until the content animation. It
        // restarts the download if it was cancelled before all data arrived, and renders at once
        // when the retained data is already complete.
        rootView = inflater.inflate(R.layout.fragment_news_wetter, container, false);
        this.layoutInflater = inflater;

        globalContainer = rootView.findViewById(R.id.fragment_news_wetter_sv_globalContainer);
        // Falls back to the scroll view id when the inflated layout has no element with the first
        // id.
        if (globalContainer == null) {
            globalContainer = rootView.findViewById(R.id.fragment_news_wetter_scrollview);
        }
        // Starts hidden so only the loading view shows until startContentAnimation reveals the
        // content.
        globalContainer.setVisibility(View.GONE);
        loadView = rootView.findViewById(R.id.fragment_news_wetter_sw_loadingScreen);

        weatherForecastWrapper = (LinearLayout) rootView.findViewById(R.id.newsBaseWrapper);
        // Tablet landscape gets no top padding; every other case gets content_block_spacing above
        // the forecast block.
        if (isTabletAndLandscape()) {
            weatherForecastWrapper.setPadding(0, 0, 0, 0);
        } else {
            int topPadding = getResources().getDimensionPixelSize(R.dimen.content_block_spacing);
            weatherForecastWrapper.setPadding(0, topPadding, 0, 0);
        }
        contentWrapper = (LinearLayout) rootView.findViewById(R.id.secondContentWrapper);
        isTablet = false;

        helpManager = initHelpManager();

        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).disableNavigationSwipe(true);
        }

        // Lets SwapImage keep reposting itself; it is set before updateGui so a loop started there
        // runs.
        isActive = true;

        // onDestroyView cancels the download, so a recreated view restarts it when any of the
        // three datasets is still missing.
        if (downloadTask != null && downloadTask.isCancelled()
                && (radarData == null || temperatureData == null || mapForecastData == null)) {
            downloadTask = new AsyncDownloadTask<>(getActivity(), new DownloadFilesTaskCallbacks());
            downloadTask.execute();
        }

        // Does nothing while data is missing; in that case
        // DownloadFilesTaskCallbacks.updateGuiForData calls it once the download finishes.
        updateGui();

        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_weather);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_weather);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        IMenuFragment menuFragment = ((IMainActivity) getActivity()).getMenu();
        if (menuFragment != null) {
            initBreadcrumb(menuFragment);
        }
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_nachrichten_wetter);
        // On the first start isActive is already true from onCreateView, so this only restarts a
        // loop that onStop halted. removeCallbacks first makes sure a single pending post remains,
        // which keeps the loop at one swap per 300 ms.
        if (!isActive && swapImage != null && swapImage.imageView != null) {
            isActive = true;
            swapImage.imageView.removeCallbacks(swapImage);
            swapImage.imageView.postDelayed(swapImage, 300);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Losing the coarse location permission forces own location off. The setting is stored,
        // the personal forecast block is emptied, and updateGuiAfterConfigChange re-runs the
        // location flow with the new value.
        if (!permissionController.granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            wetterConfiguration.setUseOwnLocation(false);
            wetterConfiguration.store();
            if (weatherForecastWrapper != null) {
                weatherForecastWrapper.removeAllViews();
            }
            updateGuiAfterConfigChange();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending location timeout so it cannot fire while the fragment is paused; it is
        // posted again only when switchShowWeatherConfig runs.
        if (handler != null) {
            handler.removeCallbacks(weatherTimeoutRunnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    public void onDestroy() {
        // Releases cached data and helpers. After this point frameMap, wetterConfiguration and
        // helpManager are null, so only code that checks them may still run.
        super.onDestroy();

        locationManager = null;
        frameMap.clear();
        frameMap = null;
        layoutInflater = null;
        temperatureData = null;
        radarData = null;
        mapForecastData = null;
        helpManager = null;
        wetterConfiguration = null;

    }

    @Override
    public void onDestroyView() {
        // Drops every view reference and cancels both tasks. Because of this, a recreated view
        // restarts an unfinished download in onCreateView.
        super.onDestroyView();

        rootView = null;

        if (contentWrapper != null) {
            contentWrapper.removeAllViews();
            contentWrapper = null;
        }

        if (weatherForecastWrapper != null) {
            weatherForecastWrapper.removeAllViews();
            weatherForecastWrapper = null;
        }

        if (globalContainer != null) {
            globalContainer = null;
        }

        if (loadView != null) {
            loadView = null;
        }

        if (weatherTask != null) {
            weatherTask.cancel(true);
        }

        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        clearHelp();
    }

    private void requireHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Starts a forecast task for the given position with a new WeatherTaskCallbacks; the
     * weatherTask field is overwritten by the new task.
     */
    private void handleNewRegion(Location postion) {
        Log.d("WEATHER", "handleNewRegion");
        weatherTask = new AsyncDownloadTask<>(getActivity(), new WeatherTaskCallbacks(getActivity()));
        weatherTask.execute(postion);
    }

    private void initForecastSlider() {
        // Configures the forecast gallery with its tracking names and hands it the map forecast
        // data, which updateGui has already checked for null.
        GalleryView view = (GalleryView) rootView.findViewById(R.id.weather_galleryView);
        view.setTrackingAction(R.string.ga_action_slider_weather);
        view.setTrackingLabel(R.string.ga_label_slider_weather);
        view.setScreenTrackingName(R.string.ga_screen_weather);

        // In landscape the gallery is rendered on a hardware layer.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        WeatherForecastPagerAdapter adapter = new WeatherForecastPagerAdapter(getTargetHandler(), mapForecastData);
        view.setAdapter(new InfinitePagerAdapter(adapter));
    }

    /**
     * Builds or refreshes the radar section: a title, a background map, the first radar frame on
     * top of it and a footnote. Views are found again by their tags, so repeated calls reuse the
     * title, wrapper and footnote instead of adding copies. The wrapper's children are rebuilt
     * each time.
     */
    private void initRegenradar() {
        View view = rootView.findViewWithTag("regenRadarTitle");
        if (view == null) {
            view = layoutInflater.inflate(R.layout.news_base_title, contentWrapper, false);
            view.setTag("regenRadarTitle");
            contentWrapper.addView(view);
        }
        TextView baseTitle = (TextView) view.findViewById(R.id.baseTitle);
        baseTitle.setText(getResources().getString(R.string.nachrichten_wetter_radar));
        ImageView baseArrow = (ImageView) view.findViewById(R.id.baseArrow);
        baseArrow.setVisibility(View.GONE);

        RelativeLayout radarWrapper = (RelativeLayout) contentWrapper.findViewWithTag("radarWrapper");
        boolean addToLayout = false;
        if (radarWrapper == null) {
            radarWrapper = new RelativeLayout(rootView.getContext());
            radarWrapper.setTag("radarWrapper");
            addToLayout = true;
        } else {
            radarWrapper.removeAllViews();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        final ImageView background = new ImageView(radarWrapper.getContext());
        // decodeFile gives null when the file cannot be decoded; the background view then stays
        // empty and keeps its wrap-content height.
        final Bitmap bitmapBackground = BitmapFactory.decodeFile(FileLoader.getFile(radarWrapper.getContext(), "wetter", radarData.getBackground()).getAbsolutePath());
        background.setImageBitmap(bitmapBackground);
        background.setLayoutParams(params);
        // Once the view is measured, its height is set from the bitmap's aspect ratio. A measured
        // width of 720 with a 400x300 bitmap gives a height of 720 * 300 / 400 = 540.
        background.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so it runs once; otherwise the changed layout
                // params would cause another layout pass that fires it again.
                removeOnGlobalLayoutListener(background, this);
                int width = background.getMeasuredWidth();
                background.getLayoutParams().width = width;
                if (bitmapBackground != null) {
                    background.getLayoutParams().height = (int) ((double) (width) * ((double) bitmapBackground.getHeight() / (double) bitmapBackground.getWidth()));
                }
            }
        });
        radarWrapper.addView(background);

        List<String> frames = radarData.getFrames();
        // Without frames no overlay or loop is created, and swapImage keeps whatever it held
        // before.
        if (frames != null && frames.size() > 0) {
            final ImageView frame = new ImageView(radarWrapper.getContext());
            final Bitmap bitmapFrame = BitmapFactory.decodeFile(FileLoader.getFile(radarWrapper.getContext(), "wetter",
                    frames.get(0)).getAbsolutePath());

            frame.setImageBitmap(bitmapFrame);
            frame.setLayoutParams(params);
            // Uses the same aspect-ratio sizing as the background. Here a null frame bitmap throws
            // inside the try and is only logged.
            frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    try {
                        removeOnGlobalLayoutListener(frame, this);
                        int width = frame.getMeasuredWidth();
                        frame.getLayoutParams().width = width;
                        frame.getLayoutParams().height = (int) ((double) (width) * ((double) bitmapFrame.getHeight() / (double) bitmapFrame.getWidth()));
                    } catch (NullPointerException e) {
                        Log.e(TAG, "NullPointerException " + e.getMessage());
                    } catch (Exception e) {
                        Log.e(TAG, "Unknown Exception " + e.getMessage());
                    }
                }
            });
            // The overlay's first swap happens 500 ms after it is posted, and later swaps every
            // 300 ms while isActive holds.
            swapImage = new SwapImage(frame, frames, "wetter");
            frame.postDelayed(swapImage, 500);
            radarWrapper.addView(frame);
        }

        // The footnote is reused by tag; its style, text, background and padding are applied again
        // on every call.
        TextView footnote = (TextView) contentWrapper.findViewWithTag("regenRadarText");
        if (footnote == null) {
            footnote = new VerdanaTextView(contentWrapper.getContext());
            footnote.setTag("regenRadarText");
        }
        footnote.setTextAppearance(contentWrapper.getContext(), R.style.AppTheme_News_TeaserTextGray);
        footnote.setText(getResources().getString(R.string.nachrichten_wetter_radar_footer));
        footnote.setBackgroundColor(getResources().getColor(R.color.ffh_white));
        footnote.setPadding(getResources().getDimensionPixelSize(R.dimen.news_padding), getResources().getDimensionPixelSize(R.dimen.news_padding), getResources().getDimensionPixelSize(R.dimen.news_padding), getResources().getDimensionPixelSize(R.dimen.news_padding));

        // New views are added only together with a new radar wrapper; when the wrapper already
        // existed, it and the footnote are already in contentWrapper.
        if (addToLayout) {
            contentWrapper.addView(radarWrapper);
            contentWrapper.addView(footnote);
        }
    }

    /**
     * Synchronized increment of the shared frame counter that SwapImage reads.
     */
    private synchronized void updateLastFrame() {
        lastFrame += 1;
    }

    /**
     * Runnable that steps the radar overlay through its frame list on the image view's message
     * queue. Each run advances lastFrame and shows the frame at that index modulo the list size,
     * decoding it on first use and caching it in frameMap. It then reposts itself after 300 ms
     * while isActive is true. An exception is printed and ends the loop, because the repost comes
     * after the work inside the try.
     */
    private class SwapImage implements Runnable {
        private ImageView imageView;
        private List<String> frames;
        private String imageFolder;

        @SuppressWarnings("ConstantConditions")
        public SwapImage(ImageView imageView, List<String> frames, String imageFolder) {
            this.imageView = imageView;
            this.frames = frames;
            this.imageFolder = imageFolder;
        }

        @Override
        public void run() {
            updateLastFrame();
            try {
                if (frames != null) {
                    // Example: with 4 frames and lastFrame at 6, the index is 6 % 4 = 2.
                    String frame = frames.get(lastFrame % frames.size());
                    // Stops quietly once onDestroy has nulled frameMap; no repost follows, so the
                    // loop ends.
                    if (frameMap != null && imageView != null) {
                        if (frameMap.containsKey(frame)) {
                            imageView.setImageBitmap(frameMap.get(frame));
                        } else {
                            Bitmap frameBitmap = BitmapFactory.decodeFile(FileLoader.getFile(imageView.getContext(), imageFolder, frame).getAbsolutePath());
                            // Density 120 is applied only to freshly decoded frames, and the
                            // cached bitmap keeps it for later swaps.
                            frameBitmap.setDensity(120);
                            imageView.setImageBitmap(frameBitmap);
                            frameMap.put(frame, frameBitmap);
                        }
                        if (isActive) {
                            imageView.postDelayed(this, 300);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initTemps() {
        // Builds the temperatures block as two lists, Hessen without an icon column and Germany
        // with one, and replaces whatever the temps container held.
        View tempsWrapper = layoutInflater.inflate(R.layout.wetter_temps, null);
        LinearLayout hessenList = (LinearLayout) tempsWrapper.findViewById(R.id.wetter_temps_hessenWrapper);
        LinearLayout germanyList = (LinearLayout) tempsWrapper.findViewById(R.id.wetter_temps_germanyWrapper);

        createTemperatureList(getResources().getString(R.string.nachrichten_wetter_temps_hessen), temperatureData.getHessen(), hessenList, false);
        createTemperatureList(getResources().getString(R.string.nachrichten_wetter_temps_germany), temperatureData.getGermany(), germanyList, true);

        LinearLayout mainTempWrapper = (LinearLayout) rootView.findViewById(R.id.fragment_news_wetter_ll_tempsContainer);
        mainTempWrapper.removeAllViews();
        mainTempWrapper.addView(tempsWrapper);
    }

    /**
     * Adds a title row and then one row per item, alternating backgrounds so even indices (0, 2,
     * 4) are light grey and odd ones white. A failure in one row, such as a null field, is logged
     * and only that row is left out, because addView comes last in the try.
     */
    private void createTemperatureList(String title, List<TempItemVO> items, LinearLayout container, boolean showIcons) {
        final View baseTitle = layoutInflater.inflate(R.layout.weather_half_title, container, false);
        ((TextView) baseTitle.findViewById(R.id.baseTitle)).setText(title);
        (baseTitle.findViewById(R.id.baseArrow)).setVisibility(View.GONE);
        container.addView(baseTitle);

        View row;
        TempItemVO item;
        int background;
        for (int index = 0; index < items.size(); index++) {
            try {
                row = layoutInflater.inflate(R.layout.wetter_temps_row, container, false);
                item = items.get(index);
                background = R.color.ffh_white;
                if (index % 2 == 0) {
                    background = R.color.ffh_light_grey;
                }

                RelativeLayout temps_row_wrapper = (RelativeLayout) row.findViewById(R.id.wetter_temps_row_imageWrapper);
                temps_row_wrapper.setBackgroundResource(background);

                ImageView temps_row_icon = (ImageView) row.findViewById(R.id.wetter_temps_row_icon);

                // With icons enabled the icon column takes space but the icon stays invisible
                // until a usable icon value is loaded below; without icons the column is removed
                // from the layout.
                if (showIcons) {
                    temps_row_wrapper.setVisibility(View.VISIBLE);
                    temps_row_icon.setVisibility(View.INVISIBLE);
                } else {
                    temps_row_wrapper.setVisibility(View.GONE);
                }

                // An empty icon value or the bare ".png" counts as no icon.
                if (!item.getIcon().equalsIgnoreCase("") && !item.getIcon().equalsIgnoreCase(".png")) {
                    temps_row_icon.setVisibility(View.VISIBLE);
                    AppGlide.with(getActivity()).asBitmap().load(item.getIcon()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(temps_row_icon);
                }

                if (!item.getTemp().equalsIgnoreCase("")) {

                    RelativeLayout temps_row_tempWrapper = row.findViewById(R.id.wetter_temps_row_tempWrapper);
                    temps_row_tempWrapper.setBackgroundResource(background);
                    ((TextView) row.findViewById(R.id.wetter_temps_row_temp)).setText(item.getTemp() + "°");
                }
                if (!item.getRegion().equalsIgnoreCase("")) {
                    RelativeLayout temps_row_regionWrapper = row.findViewById(R.id.wetter_temps_row_regionWrapper);
                    temps_row_regionWrapper.setBackgroundResource(background);
                    ((TextView) row.findViewById(R.id.wetter_temps_row_city)).setText(item.getRegion());
                }
                container.addView(row);

            } catch (NullPointerException e) {
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    private void updateGui() {

        // All three datasets must be present, so this is a no-op before the download completes.
        if (radarData == null || temperatureData == null || mapForecastData == null) {
            return;
        }

        // INVISIBLE rather than GONE keeps the content in layout, so the radar images' global
        // layout listeners can measure their widths before the animation reveals them.
        globalContainer.setVisibility(View.INVISIBLE);
        // Restarts the shared frame counter for the new radar loop that initRegenradar starts.
        lastFrame = 0;

        // Forecast Slider
        initForecastSlider();

        // Regenradar
        initRegenradar();

        // Temperaturen
        initTemps();

        loadBanners();
        // onFinishedContentAnimation continues the setup after this animation ends.
        startContentAnimation(globalContainer, loadView);
    }

    @Override
    protected void onFinishedContentAnimation() {
        // Runs the steps that need the visible content: the optional configuration panel, the help
        // overlay, the location flow and banner visibility. helpManager is non-null here because
        // onCreateView sets it and only onDestroy clears it.
        super.onFinishedContentAnimation();
        if (!isAdded()) {
            return;
        }

        if (showConfigMenu()) {
            if (mOptionView != null) {
                mOptionView.showOptionView();
            }
        }

        helpManager.showOverlay();
        switchShowWeatherConfig();

        showBanners();
    }

    /**
     * Loads the optional banner when the layout has one; showBanners later only updates its
     * visibility.
     */
    protected void loadBanners() {
        BannerFrameView bfv1 = (BannerFrameView) rootView.findViewById(R.id.banner_frame_view1);
        if (bfv1 != null) {
            bfv1.setAdvertisementCategory(R.string.ad_nachrichten_wetter);
            bfv1.load(rootView.getContext(), false);
        }
    }

    protected void showBanners() {
        BannerFrameView bfv1 = (BannerFrameView) rootView.findViewById(R.id.banner_frame_view1);
        if (bfv1 != null) {
            bfv1.updateAutomaticVisibility(true);
        }
    }

    @Override
    public View getConfigurationView() {
        // Builds the configuration panel. Its switch starts in the current use-own-location state
        // and toggles via pushButton on click, while the complete button commits the choice
        // through onConfigureCompleteListener.
        View view = layoutInflater.inflate(R.layout.layout_wetter_config,
                null);
        connectClickListener(view.findViewById(R.id.tv_augenzeugen_config_complete),
                onConfigureCompleteListener);

        esConfigUseOwnLocation = (EasySwitcher) view.findViewById(R.id.es_wetter_configuration_use_own_locality);
        esConfigUseOwnLocation.setIsEnabled(useOwnLocation);
        esConfigUseOwnLocation.setOnClickListener(switcher -> {
            ((EasySwitcher) switcher).pushButton();

        });
        GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_settings,
                R.string.ga_action_settings_weather);

        // The screen event is sent only when mShowConfigMenu is false.
        if (!mShowConfigMenu) {
            GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_weather);
        }

        return view;
    }

    @Override
    public void setOptionView(IMenuOptionView optionView) {
        mOptionView = optionView;
    }

    /**
     * Commits the switch state. Turning own location off also clears the stored city, location,
     * region and image URLs. After saving it hides the panel and, 1000 ms later, re-reads the
     * setting and re-runs the location flow through updateGuiAfterConfigChange.
     */
    final View.OnClickListener onConfigureCompleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            useOwnLocation = esConfigUseOwnLocation.isEnabled();

            if (!useOwnLocation) {
                wetterConfiguration.setLastKnownCity("");
                wetterConfiguration.setLastKnownLocation(null);
                wetterConfiguration.setLastKnwonRegion(0);

                wetterConfiguration.setImageUrlSmall("");
                wetterConfiguration.setImageUrlBig("");
            }

            wetterConfiguration.setUseOwnLocation(useOwnLocation);
            wetterConfiguration.store();

            Log.d(TAG, "SAVE CONFIG");
            if (mOptionView != null) {
                mOptionView.hideOptionView();
            }

            requireHandler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateGuiAfterConfigChange();
                }
            }, 1000);
            configurationViewCloseNotification();
        }
    };

    /**
     * Clears earlier help screens before loading the weather help category, so a recreated view
     * does not leave old overlays behind.
     */
    private HelpManager initHelpManager() {
        clearHelp();
        Activity activity = ContextUtil.getActivityFromView(rootView);
        HelpDAO dao = new HelpDAO(activity);
        HelpScreenCategoryVO screen =
                dao.loadHelpScreenCategoryFromJson(HelpConfiguration.EHelpCategory.WEATHER);
        return new HelpManager(activity, this.getArguments(), screen);
    }

    private void clearHelp() {
        if (helpManager != null) {
            helpManager.clearHelpScreens();
        }
    }

    @Override
    public boolean isOptionIconVisible() {
        return true;
    }

    @Override
    public void updateGuiAfterConfigChange() {
        // A fresh WetterConfiguration is built the same way onCreate does; the location flow then
        // runs again with its value.
        Log.i(TAG, "updateGuiAfterConfigChange");

        wetterConfiguration = new WetterConfiguration();
        useOwnLocation = wetterConfiguration.getUseOwnLocation();

        switchShowWeatherConfig();
    }

    /**
     * Builds a day label. TODAY is fixed text, and the other two format the shifted date with the
     * German pattern "E, dd.MM." and pass it through styleForecastDayString. The final result goes
     * through the target handler's content interceptor.
     */
    private String getForecastDayString(EDay day) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("E, dd.MM.", Locale.GERMAN);

        String dayString = "";
        if (day == EDay.TODAY) {
            dayString = "Heute";
        } else if (day == EDay.TOMORROW) {
            c.add(Calendar.DAY_OF_YEAR, 1);
            dayString = styleForecastDayString(format.format(c.getTime()));
        } else if (day == EDay.DAY_AFTER_TOMORROW) {
            c.add(Calendar.DAY_OF_YEAR, 2);
            dayString = styleForecastDayString(format.format(c.getTime()));
        }

        return getTargetHandler().interceptInnerContent(dayString);
    }

    /**
     * Removes only the first '.', and only when it is not at index 0, so "Di., dd.MM." becomes
     * "Di, dd.MM." with the date dots kept. The result then goes through the headline interceptor.
     */
    private String styleForecastDayString(String day) {
        int posToReplace = day.indexOf(".");
        if (posToReplace > 0) {
            day = day.substring(0, posToReplace) + day.substring(posToReplace + 1);
        }

        return interceptHeadlineByTarget(day);
    }

    @Override
    public void configurationViewCloseNotification() {
        setShowConfigMenu(false);
    }

    /**
     * Replaces the forecast block with a freshly inflated three-day layout; later lookups by id
     * through rootView find the title and day views inside it.
     */
    private void clearWeatherForecastWrapper() {
        weatherForecastWrapper.removeAllViews();
        final View weatherItemContainer = layoutInflater.inflate(
                R.layout.wetter_three_day_forecast, weatherForecastWrapper, false);
        weatherForecastWrapper.addView(weatherItemContainer);
    }

    /**
     * Fills the forecast block at the start of the own-location flow. A previous complete result
     * is redrawn as it was; otherwise an empty three-day layout with the "location in progress"
     * headline is shown.
     */
    private void addInitialUseOwnLocationLayout() {

        if (weatherForecastWrapper == null) {
            return;
        }

        if (lastWeather != null && lastWeather.length >= 3) {
            try {
                fillPersonalizedUI(lastWeather);
                return;
            } catch (Exception e) {
            }
        }

        clearWeatherForecastWrapper();
        weatherForecastWrapper.setVisibility(View.VISIBLE);

        View titleView = rootView.findViewById(R.id.wetter_three_day_forecast_i_forecastTitleView);
        if (titleView != null) {
            TextView headlineTextView = (TextView) titleView.findViewById(R.id.baseTitle);
            if (headlineTextView != null) {
                headlineTextView.setText(interceptHeadlineByTarget(getString(R.string.nachrichten_wetter_location_in_progress)));
            }
        }
    }

    /**
     * Expects at least three forecasts, for today, tomorrow and the day after. The headline is the
     * last known city stored by WeatherTaskCallbacks, and nothing happens once the fragment is
     * detached.
     */
    private void fillPersonalizedUI(ForecastCityVO[] forecasts) {
        if (!isAdded()) {
            return;
        }
        clearWeatherForecastWrapper();

        String city = interceptHeadlineByTarget(wetterConfiguration.getLastKnownCity());

        if (rootView != null) {
            View titleView = rootView.findViewById(R.id.wetter_three_day_forecast_i_forecastTitleView);
            if (titleView != null) {
                TextView headlineTextView = (TextView) titleView.findViewById(R.id.baseTitle);
                if (headlineTextView != null) {
                    headlineTextView.setText(city);
                }
                fillWeatherForecast(R.id.wetter_three_day_forecast_i_today, getForecastDayString(EDay.TODAY), forecasts[0]);
                fillWeatherForecast(R.id.wetter_three_day_forecast_i_tomorrow, getForecastDayString(EDay.TOMORROW), forecasts[1]);
                fillWeatherForecast(R.id.wetter_three_day_forecast_i_tdatomorrow,
                        getForecastDayString(EDay.DAY_AFTER_TOMORROW), forecasts[2]);
            }
        }
    }

    private void fillWeatherForecast(int viewId, String day, ForecastCityVO forecastCityVO) {
        if (rootView != null) {
            // The text shows getHighTemp first and getLowTemp second, e.g. "21°| 12°".
            String maxTemperature = forecastCityVO.getHighTemp();
            String minTemperature = forecastCityVO.getLowTemp();

            // An icon is loaded only when the URI is non-null, non-empty and not just ".png";
            // otherwise the icon view keeps its layout default.
            String pictureURI = forecastCityVO.getIcon();

            View titleView = rootView.findViewById(viewId);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                TextView tvTitle = (TextView) titleView.findViewById(R.id.wetter_three_day_forecast_item_tv_title);
                tvTitle.setText(day);

                TextView tvTemperatures = (TextView) titleView.findViewById(R.id.wetter_three_day_forecast_item_tv_temps);
                tvTemperatures.setText(maxTemperature + "°| " + minTemperature + "°");

                ImageView ivIcon = (ImageView) titleView.findViewById(R.id.wetter_three_day_forecast_item_iv_weatherIcon);
                if (pictureURI != null && !pictureURI.equalsIgnoreCase("")
                        && !pictureURI.equalsIgnoreCase(".png")) {
                    ivIcon.setVisibility(View.VISIBLE);
                    AppGlide.with(getActivity())
                            .load(pictureURI)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .into(ivIcon);
                }
            }
        }
    }

    @SuppressWarnings({"deprecation", "deprecated"})
    private void clearTimeoutTask() {
        if (handler != null) {
            handler.removeCallbacks(weatherTimeoutRunnable);
        }
    }

    @Override
    protected void onLocationChanged(Location location) {
        // Null locations are ignored entirely. A valid one always cancels the timeout, but only
        // the first location after the flow starts is stored and used for a forecast.
        if (location == null)
            return;

        Log.i(TAG, "onLocationChanged" + location.toString());
        clearTimeoutTask();
        if (!isAdded() || isLocationRetrieved) {
            return;
        }

        Log.i(TAG, "onLocationChanged isAdded()");

        // Set before the task starts, so a second location arriving during the download is
        // ignored.
        isLocationRetrieved = true;
        if (wetterConfiguration != null) {
            wetterConfiguration.setLastKnownLocation(location);
            wetterConfiguration.store();
        }

        handleNewRegion(location);
    }

    @SuppressWarnings("deprecation")
    private void showServiceUnavailableView(final View weatherForecastItemContainerView) {
        ((TextView) weatherForecastItemContainerView.findViewById(R.id.baseTitle))
                .setText(R.string.nachrichten_wetter_service_unavailable_header);
        TextView textView = (TextView) weatherForecastItemContainerView.findViewById(R.id.serviceUnavailable);
        if (textView != null) {
            textView.setText(R.string.nachrichten_wetter_service_unavailable_text);
            textView.setVisibility(View.VISIBLE);
        }

        View threeDayForecastItems =
                weatherForecastItemContainerView.findViewById(R.id.weatherThreeDayForecastItemContainer);
        if (threeDayForecastItems != null) {
            threeDayForecastItems.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to permissionController after base handling, for the request made in
        // switchShowWeatherConfig.
        permissionController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Drives the personal forecast block. With own location on, it shows the placeholder, posts
     * the 30 second timeout and requests coarse location. A grant asks the controller for a
     * location update, and a cached controller location starts the forecast at once. Finally it
     * checks the location service and shows the activation dialog when it is off. With own
     * location off it only empties the block.
     */
    private void switchShowWeatherConfig() {
        Log.d(TAG, "useOwnLocation:" + useOwnLocation);
        if (useOwnLocation) { //use currentlocation

            isLocationRetrieved = false;

            addInitialUseOwnLocationLayout();
            requireHandler();
            // 30000 ms, so the service-unavailable message appears after 30 seconds without a
            // usable location.
            handler.postDelayed(weatherTimeoutRunnable, 30000);

            LocationManager locationManager = getLocationManager();
            // This return comes after the timeout was posted, so the user still gets the
            // unavailable message when it fires.
            if (locationManager == null) {
                Log.e(TAG, "LocationManager is Null. That should not happen");
                return;
            }
            if (getActivity() instanceof IMainActivity) {
                LocationController locationController = ((IMainActivity) getActivity()).getLocationController();

                if (locationController != null) {
                    // Explicit reference to the fragment for use inside the permission lambdas.
                    WetterFragment fragment = this;

                    permissionController.requestPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            .subscribe(permissionRequestResponse -> {
                                if (permissionRequestResponse.getAllPermissionsGranted()) {
                                    locationController.requestUpdateLocation();
                                } else if (permissionRequestResponse.getShouldShowRequestPermissionRationale()) {
                                    for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                                        if (permission.getShouldShowRequestPermissionRationale() && fragment.getContext() != null) {
                                            fragment.permissionHelper.onShouldShowRequestPermissionRationale(
                                                    fragment.getContext(), permission.getName()
                                            ).observeOn(AndroidSchedulers.mainThread())
                                                    .doOnDispose(() -> fragment.switchShowWeatherConfig())
                                                    .subscribe((enabled) -> {
                                                        fragment.wetterConfiguration.setUseOwnLocation(enabled);
                                                        fragment.wetterConfiguration.store();

                                                        if (null != fragment.weatherForecastWrapper) {
                                                            fragment.weatherForecastWrapper.removeAllViews();
                                                        }

                                                        fragment.updateGuiAfterConfigChange();
                                                    });
                                            // Handles only the first permission that needs a
                                            // rationale, so at most one dialog is shown.
                                            break;
                                        }
                                    }
                                } else {
                                    for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                                        // For the first revoked permission the helper is told, own
                                        // location is switched off and stored, and the block is
                                        // refreshed.
                                        if (permission.getRevoked() && fragment.getContext() != null) {
                                            fragment.permissionHelper.onPermissionRevoked(
                                                    fragment.getContext(), permission.getName()
                                            );
                                            fragment.wetterConfiguration.setUseOwnLocation(false);
                                            fragment.wetterConfiguration.store();
                                            if (null != fragment.weatherForecastWrapper) {
                                                fragment.weatherForecastWrapper.removeAllViews();
                                            }

                                            fragment.updateGuiAfterConfigChange();
                                            return;
                                        }
                                    }
                                }
                            }, throwable -> Log.e(TAG, throwable.getMessage(), throwable));

                    // Uses a location the controller already holds without waiting for a callback;
                    // this path skips onLocationChanged and leaves isLocationRetrieved unchanged.
                    if (locationController.getCurrentLocation() != null) {
                        handleNewRegion(locationController.getCurrentLocation());
                    }
                }
            }

            if (WeatherLocationFinder.checkIfLocationServiceIsAvailable(locationManager)) {
                Log.i(TAG,
                        " LocationService is available wait until locationListener gets callback");
            } else {
                Log.i(TAG,
                        " LocationService is not available showActivateLocationServiceDialog");
                WeatherLocationFinder.showActivateLocationServiceDialog(getActivity());
            }

        } else {
            if (null != weatherForecastWrapper) {
                weatherForecastWrapper.removeAllViews();
            }
        }
    }

    /**
     * Per-location forecast task. In the background it finds the nearest region, stores that
     * region's images and city in the configuration, and loads the map forecast. For each of the
     * three days it then picks the city entry whose id equals the region number. The UI callbacks
     * show the three days or, when anything is missing, the service-unavailable message.
     */
    private class WeatherTaskCallbacks
            implements IAsyncDownloadTaskCallbacks<Location, ForecastCityVO[]> {
        private final String TAG = WeatherTaskCallbacks.class.getSimpleName();
        Context context;

        WeatherTaskCallbacks(Context context) {
            this.context = context;
        }

        @Override
        public ForecastCityVO[] loadDataInBackground(final boolean refresh, Location... loader) {
            // No location means no result, and onFailed then shows the unavailable message.
            if (loader == null || loader.length <= 0) {
                return null;
            }

            ForecastCityVO[] forecastDataForCity = null;

            try {
                // Writes the outer region field from this background thread.
                region = WeatherLocationFinder.findNearestCity(context, getTargetHandler(), isTablet, loader[0]);
                if (region != null) {
                    // The configuration is re-created when onDestroy has already cleared it.
                    if (wetterConfiguration == null) {
                        wetterConfiguration = new WetterConfiguration();
                    }

                    wetterConfiguration.setImageUrlBig(
                            region.getImage().getImageUri(ScaledImageVO.ImageSize.TEASER_BIG)
                                    .toString());
                    wetterConfiguration.setImageUrlSmall(
                            region.getImage().getImageUri(ScaledImageVO.ImageSize.TEASER_SMALL)
                                    .toString());
                    wetterConfiguration.setLastKnownCity(region.getCity());
                    wetterConfiguration.store();

                    // Loads the forecast independently of the screen download, with this task's
                    // refresh flag.
                    ForecastDAO forecastDAO = new ForecastDAO(context, isTablet, refresh);
                    MapForecastVO regionForecastData = forecastDAO.getData();
                    if (regionForecastData != null) {
                        List<ForecastCityVO> intermediateList = regionForecastData.getToday().getCities();
                        ForecastCityVO cityForecastData = null;
                        ForecastCityVO candidate;

                        // the last entry matching the region wins
                        for (int index = 0; index < regionForecastData.getToday().getCities().size(); index++) {
                            candidate = intermediateList.get(index);
                            // Example: for region 7 and ids "3", "7", "7", the third entry is
                            // chosen. A non-numeric id throws here, the general catch logs it, and
                            // the result stays null.
                            if (Integer.parseInt(candidate.getId()) == region.getRegion()) {
                                cityForecastData = candidate;
                            }
                        }

                        intermediateList = regionForecastData.getDatePlusOne().getCities();
                        ForecastCityVO cityForecastDataOne = null;
                        for (int index = 0; index < regionForecastData.getDatePlusOne()
                                .getCities().size(); index++) {
                            candidate = intermediateList.get(index);
                            if (Integer.parseInt(candidate.getId()) == region.getRegion()) {
                                cityForecastDataOne = candidate;
                            }
                        }

                        intermediateList = regionForecastData.getDatePlusTwo().getCities();
                        ForecastCityVO cityForecastDataTwo = null;
                        for (int index = 0; index < regionForecastData.getDatePlusTwo()
                                .getCities().size(); index++) {
                            candidate = intermediateList.get(index);
                            if (Integer.parseInt(candidate.getId()) == region.getRegion()) {
                                cityForecastDataTwo = candidate;
                            }
                        }

                        // A day with no matching id leaves a null slot, which updateGuiForData
                        // treats as a failure.
                        forecastDataForCity = new ForecastCityVO[]{cityForecastData,
                                cityForecastDataOne, cityForecastDataTwo};
                    }
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Unknown Exception " + e.getMessage());
            }
            return forecastDataForCity;
        }

        @Override
        public void updateGuiForData(ForecastCityVO[] data) {
            // All three days must be present; otherwise the block shows the service-unavailable
            // message as long as the fragment is attached.
            if (data != null && isAdded() && data[0] != null && data[1] != null && data[2] != null) {
                lastWeather = data;
                fillPersonalizedUI(data);
            } else if (isAdded() && weatherForecastWrapper != null) {
                clearWeatherForecastWrapper();
                showServiceUnavailableView(weatherForecastWrapper);
            }
            // Drops the context reference after the result has been handled.
            context = null;
        }

        @Override
        public String getProgressText() {
            return null;
        }

        @Override
        public void onFailed() {
            if (isAdded() && weatherForecastWrapper != null) {
                clearWeatherForecastWrapper();
                showServiceUnavailableView(weatherForecastWrapper);
            }
        }
    }

    /**
     * Screen download callbacks. The background step loads radar and temperatures straight into
     * the fragment fields and returns the map forecast. The UI step renders only when all three
     * are present and shows the error page otherwise.
     */
    private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, MapForecastVO> {
        @Override
        public MapForecastVO loadDataInBackground(final boolean refresh, Void... voids) {
            RegenradarDAO radarDAO = new RegenradarDAO(getActivity(), isTablet);
            // Assigned on the background thread; updateGuiForData reads it on the UI thread to
            // decide between rendering and the error page.
            radarData = radarDAO.getData();

            TempDAO tempDAO = new TempDAO(getActivity(), isTablet);
            temperatureData = tempDAO.getData();

            ForecastDAO forecastDAO = new ForecastDAO(getActivity(), isTablet, refresh);
            return forecastDAO.getData();
        }

        @Override
        public String getProgressText() {
            return null;
        }

        @Override
        public void updateGuiForData(MapForecastVO data) {
            // A result that arrives after detaching is dropped, and mapForecastData stays unset.
            if (!isAdded()) {
                return;
            }
            if (data != null && radarData != null && temperatureData != null) {
                // Storing the forecast first matters because updateGui checks all three fields
                // before building anything.
                mapForecastData = data;
                updateGui();
            } else {
                displayErrorPage();
            }
        }

        @Override
        public void onFailed() {
            displayErrorPage();
        }
    }

}
