/*
 * Runs a retained Android screen that loads page content, searches fuel stations by typed address
 * or by device location, and shows results as an expandable list, a map with markers and a
 * per-station complaint form. Page content arrives through
 * SpritpreisePageContentDownloadAndInitTask and stays in spritpreise, which later supplies the
 * search URL and the complaint submit URL. A search fills formSubmitData, SearchResultDownloadTask
 * fetches a SpritspionVO in the background, and initSearchResults rebuilds list, complaint form
 * and map from it. Markers lead back to list rows through markerPositionMap. The flags
 * formSubmitLock, errorFormSubmitLock and isSpritpreiseDownloadRunning stop overlapping work.
 */
package de.valbenix.radioapp.fragments.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.ellefen.app.android.radio.R;
import de.gd.permission.interfaces.PermissionController;
import de.gd.permission.model.Permission;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.configuration.SpritspionConfiguration;
import de.valbenix.radioapp.controller.DefaultLocationController;
import de.valbenix.radioapp.fragments.BaseFormFragment;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.fragments.service.data.SpritspionErrorFormData;
import de.valbenix.radioapp.fragments.service.data.SpritspionFormData;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.internal.exception.PermissionNotGivenException;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseComplaintFormSectionVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseComplaintTypeVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseContentSectionVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseSearchFormSectionVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseVO;
import de.valbenix.radioapp.model.spritpreise.dao.SpritpreiseDAO;
import de.valbenix.radioapp.model.spritspion.SpritspionVO;
import de.valbenix.radioapp.model.spritspion.StationVO;
import de.valbenix.radioapp.model.spritspion.dao.SpritSpionFuelType;
import de.valbenix.radioapp.model.spritspion.dao.SpritspionDAO;
import de.valbenix.radioapp.model.spritspion.dao.SpritspionParameterVO;
import de.valbenix.radioapp.model.spritspion.dao.SpritspionRadiusType;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.AsyncHttpPostTask;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.network.IAsyncHttpPostTaskCallbacks;
import de.valbenix.radioapp.permission.PermissionHelper;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.MarkerHelper;
import de.valbenix.radioapp.util.OnGlobalLayoutUtil;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.ContentBlockSpacingUtil;
import de.valbenix.radioapp.util.view.GeneralElementMarginUtil;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.OnPreImeEditText;
import de.valbenix.radioapp.view.StyleableWebView;
import de.valbenix.radioapp.view.tile.TrafficTileGridView;
import de.valbenix.radioapp.view.traffic.SpritspionZiehharmonikaView;

import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Because onCreate calls setRetainInstance(true), one instance survives configuration changes:
 * data such as spritpreise, spritspion, formSubmitData and the locks persist. References into the
 * view hierarchy are rebuilt in onCreateView and dropped in onDestroyView.
 */
public class SpritspionFragment extends BaseFormFragment {
    private static final String TAG = "SpritspionFragment";

    /**
     * Set in onAttach and again in onCreateView, cleared in onDestroyView and onDetach, so
     * callbacks that may arrive later check it for null before use.
     */
    private FragmentActivity fragmentActivity;
    /**
     * Created once in initMap and retained itself; once onDestroyView drops the reference, the
     * next initMap creates and attaches a fresh map fragment.
     */
    private SupportMapFragment supportMapFragment = null;

    @Inject protected DefaultLocationController defaultLocationController;

    @Inject protected PermissionController permissionController;
    private PermissionHelper permissionHelper;
    @Inject protected WebViewClient webViewClient;

    /**
     * Non-null only after onMapLoaded; initMap uses null here to decide whether the map fragment
     * still has to be placed into its container.
     */
    private GoogleMap googleMap;
    private View mapView;
    private View mapLegend;
    /**
     * Maps each station marker's id to its StationVO so a marker click can find the matching list
     * row; refilled on every onMapLoaded.
     */
    private Map<String, StationVO> markerPositionMap;

    private MenuFragment menu;
    private View globalContainer = null;
    View m_view;
    /**
     * Loading screen handed to startContentAnimation together with globalContainer.
     */
    private View loadView = null;
    /**
     * Spinning indicators for the address search and the current-position search; both are re-read
     * from each form copy that initSearchForm wires up.
     */
    private View searchProgressView = null;
    private View searchPositionProgressView = null;
    private View spritspionMapContentWrapper = null;

    /**
     * Last position from requestLocationUpdate; either search button resets it to null, so
     * onMapLoaded draws the user marker only after a location-based search.
     */
    private LatLng userLocation = null;

    /**
     * Filled on the background thread by the page content download and passed to the web view when
     * the teaser text needs HTML rendering.
     */
    private String cssStyle;
    /**
     * Holds the list view built by initStationList; marker clicks search its item views by station
     * id.
     */
    private SpritspionZiehharmonikaView pzv;
    /**
     * Page content with teaser, search URL, complaint types and submit URL; once set it is reused
     * instead of being downloaded again.
     */
    private SpritpreiseVO spritpreise;
    /**
     * Latest search result, or null after a failed search; list and map are drawn only when it
     * reports success and holds at least one station.
     */
    private SpritspionVO spritspion;
    private LayoutInflater layoutInflater;
    /**
     * Guards startInitialPageInitialization against a second download while one is pending; both
     * download callbacks clear it.
     */
    private boolean isSpritpreiseDownloadRunning = false;
    /**
     * Set when a search starts and released when its result or failure is shown, when a location
     * request ends without a position, after the content animation, and on several permission
     * outcomes; while set, both search buttons ignore taps.
     */
    private boolean formSubmitLock = false;
    /**
     * Search parameters shared by the form listeners, the background search and
     * saveFormDataAsDefaults; onCreate seeds fuel and radius from the stored configuration.
     */
    private SpritspionFormData formSubmitData = new SpritspionFormData();
    /**
     * True while a complaint POST is pending, so repeated taps send one request; reset in both
     * POST callbacks and when validation fails.
     */
    boolean errorFormSubmitLock = false;
    /**
     * Complaint being composed: the station comes from a report link in the list, the type from
     * the complaint spinner.
     */
    private SpritspionErrorFormData errorFormData = new SpritspionErrorFormData();
    Disposable locationDisposable;

    @Override
    protected void injectFragment(ActivityComponent component) {
        super.injectFragment(component);
        component.inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes the host is a FragmentActivity; a new PermissionHelper is made on each
        // attach.
        fragmentActivity = (FragmentActivity) activity;
        permissionHelper = new PermissionHelper(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("TEST", "onCreate");
        super.onCreate(savedInstanceState);

        //retrieve stored settings
        final SpritspionConfiguration configuration = new SpritspionConfiguration();
        // Only fuel type and radius from the stored configuration are applied to formSubmitData;
        // the stored location is only logged.
        String defaultLocation = configuration.getLocation();
        if (defaultLocation != null) {
            Log.i("TEST", "Default Location from settings: " + defaultLocation);
        }
        SpritSpionFuelType fuelType = configuration.getFuelType();
        if (fuelType != null) {
            this.formSubmitData.setFuelType(fuelType);
        }
        SpritspionRadiusType radiusType = configuration.getRadius();
        if (radiusType != null) {
            this.formSubmitData.setRadiusType(radiusType);
        }

        // Keeps this instance, and with it the downloaded content and the last search result,
        // across configuration changes such as rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("TEST", "onCreateView");

        // Inflated without a parent, so the root gets no layout params from container.
        m_view = inflater.inflate(R.layout.fragment_verkehr_spritspion, null);
        m_view.requestFocus();

        this.layoutInflater = inflater;
        // Refreshed here as well because onDestroyView clears it.
        this.fragmentActivity = getActivity();

        ScrollView main_scrollView = (ScrollView) m_view.findViewById(R.id.main_scrollview);

        ImageView transparent_image = (ImageView) m_view.findViewById(R.id.transparent_image);

        // Touches that start on this image stop the ScrollView from intercepting on down and move,
        // and allow interception again on up. Returning false for down and move lets the event
        // continue to the image's own handling and the views beneath it, so a drag there is not
        // turned into page scrolling.
        transparent_image.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Disallow ScrollView to intercept touch events.
                    main_scrollView.requestDisallowInterceptTouchEvent(true);
                    // Disable touch on transparent view
                    return false;

                case MotionEvent.ACTION_UP:
                    // Allow ScrollView to intercept touch events.
                    main_scrollView.requestDisallowInterceptTouchEvent(false);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    main_scrollView.requestDisallowInterceptTouchEvent(true);
                    return false;

                default:
                    return true;
            }
        });

        // globalContainer is the root the content animation reveals: the main ScrollView on most
        // devices, the outer view on tablet landscape. It starts GONE and is made visible only
        // through initiallyInitPageBySpritpreiseVo.
        globalContainer = main_scrollView;
        if (isTabletAndLandscape()) {
            globalContainer = m_view.findViewById(R.id.mainOutterView);
        }
        globalContainer.setVisibility(View.GONE);

        mapLegend = m_view.findViewById(R.id.fragment_verkehr_spritspion_map_legend);

        spritspionMapContentWrapper = m_view.findViewById(R.id.spritspion_map_content_wrapper);
        this.loadView = m_view.findViewById(R.id.fragment_verkehr_parkhaus_detail_sw_loadingScreen);

        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_fuel_spy);
        GlobalTracker.szmTrackEvent(this.getActivity(), R.string.ga_screen_fuel_spy);

        LinearLayout container_top = (LinearLayout) m_view.findViewById(R.id.searchFormContainer);

        // Picks the form layout: tablet landscape hides the top container because the form is
        // later placed in the sidebar, other tablet or landscape cases get the large form, phone
        // portrait the small one.
        if (isTablet() || isLandscape()) {
            if (isTabletAndLandscape()) {
                container_top.setVisibility(View.GONE);
            } else {
                View sub = inflater.inflate(R.layout.verkehr_spritspion_form_largedisplay, null);
                container_top.addView(sub);

                initSearchForm(sub);
            }
        } else {
            View sub = inflater.inflate(R.layout.verkehr_spritspion_form_smalldisplay, null);
            container_top.addView(sub);

            initSearchForm(sub);
        }

        // Either reuses retained content or starts its download; both roads build the page body in
        // initiallyInitPageBySpritpreiseVo.
        startInitialPageInitialization();

        return m_view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to the permission controller so the Rx request started by the
        // current-position button can emit its response.
        permissionController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance outlives its views, so references into the old hierarchy are
        // dropped here; spritpreise, spritspion and formSubmitData stay for the next onCreateView.
        this.fragmentActivity = null;
        this.m_view = null;
        this.supportMapFragment = null;
        this.layoutInflater = null;
        this.googleMap = null;
        this.mapView = null;
        this.mapLegend = null;
        // Cleared rather than nulled so onMapLoaded can refill the same map.
        if (this.markerPositionMap != null) {
            this.markerPositionMap.clear();
        }
        this.menu = null;
        this.globalContainer = null;
        this.loadView = null;
        this.pzv = null;
        this.searchProgressView = null;
        this.searchPositionProgressView = null;
        this.spritspionMapContentWrapper = null;
        this.userLocation = null;
    }

    public void onStart() {
        // While started, the window neither resizes nor pans for the keyboard and starts with it
        // hidden; the complaint field makes room through the keyboardPlaceholder padding instead.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Log.i("TEST", "onStart");
        super.onStart();
        // The cast assumes the host is MainActivity; the breadcrumb is rebuilt on each start as a
        // service link to the page with id verkehr followed by the fuelspy label.
        this.menu = ((MainActivity) getActivity()).getMenu();
        if (menu != null) {
            menu.clearBreadCrumb();
            // breadcrumb
            SmartLink link = new SmartLink.Builder()
                    .setPageID("verkehr")
                    .build();

            BreadCrumbItemVO bc_entry1 = new BreadCrumbItemVO(getString(R.string.breadcrumb_label_service), link);

            menu.addItemToBreadCrumb(bc_entry1);
            menu.addItemToBreadCrumb(R.string.breadcrumb_label_fuelspy);

            menu.showBreadCrumb();
        }
        // Preloads the ad for back navigation in this screen's ad category.
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_fuel_spy);
    }

    public void onStop() {
        Log.i("TEST", "onStop");
        // Restores resize behaviour for whatever screen shows next.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onStop();
    }

    public void onResume() {
        Log.i("TEST", "onResume");
        super.onResume();
    }

    /**
     * True only when neither landscape nor tablet; used to adjust the teaser title spacing.
     */
    private boolean isPhonePortrait() {
        return (!isLandscape() && !isTablet());
    }

    /**
     * Three cases: a pending download returns at once; content kept from an earlier view goes
     * straight to page setup; otherwise a background download starts and
     * SpritpreisePageContentDownloadAndInitTask finishes the work.
     */
    private void startInitialPageInitialization() {
        if (isSpritpreiseDownloadRunning) {
            Log.i("TEST", "IGNORE: startInitialSpritpreiseDownload / already running");
            return;
        }
        if (spritpreise != null) {
            Log.i("TEST", "spritpreise already downloaded. Proceed with init.");
            initiallyInitPageBySpritpreiseVo(spritpreise);
        } else {
            Log.i("TEST", "START startInitialSpritpreiseDownload");
            isSpritpreiseDownloadRunning = true;
            new AsyncDownloadTask<Void, Void, SpritpreiseVO>(getActivity(), new SpritpreisePageContentDownloadAndInitTask()).execute();
        }
    }

    /**
     * Callbacks for the page content download: loadDataInBackground runs off the main thread,
     * updateGuiForData and onFailed report back, and both clear isSpritpreiseDownloadRunning.
     */
    private class SpritpreisePageContentDownloadAndInitTask implements IAsyncDownloadTaskCallbacks<Void, SpritpreiseVO> {
        @Override
        public void onFailed() {
            Log.i("TEST", "SpritpreisePageContentDownloadAndInitTask onFailed");
            isSpritpreiseDownloadRunning = false;
            // Shows the base class error page; no retry is started here.
            displayErrorPage();
        }

        @Override
        public SpritpreiseVO loadDataInBackground(boolean online, Void... params) {
            Log.i("TEST", "SpritpreiseDataHolder loadDataInBackground");
            Log.i("TEST", "isOnline=" + online);
            SpritpreiseVO ret = null;
            Context context = getActivity();
            // Offline or detached yields null, which updateGuiForData turns into the error page.
            // The CSS is loaded before the data so it is present when the teaser web view needs
            // it.
            if (online && context != null) {
                boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
                cssStyle = loadCssStyles(isTablet, true);
                SpritpreiseDAO dao = new SpritpreiseDAO(context, isTablet, true);
                ret = dao.getData();
            }
            return ret;
        }

        @Override
        public void updateGuiForData(SpritpreiseVO data) {
            Log.i("TEST", "SpritpreisePageContentDownloadAndInitTask updateGuiForData");
            Log.i("TEST", "SpritpreiseDataHolder updateGuiForData");
            // GUI work is skipped when the fragment was detached during the download, but the
            // running flag below is still cleared so a later start can download again.
            if (isAdded()) {
                if (data != null) {
                    Log.i("TEST", "SpritpreiseDataHolder Data present");
                    initiallyInitPageBySpritpreiseVo(data);
                } else {
                    Log.i("TEST", "abortNoConnection");
                    displayErrorPage();
                }
            }
            isSpritpreiseDownloadRunning = false;
        }

        @Override
        public String getProgressText() {
            return null;
        }
    }

    /**
     * Builds the page body from downloaded content: teaser image and text, the hidden complaint
     * form, title spacing, either the sidebar search form or the tiles, the banner and finally the
     * reveal animation. Called after a download and when retained content is reused.
     */
    private void initiallyInitPageBySpritpreiseVo(SpritpreiseVO data) {
        spritpreise = data;

        Log.i("INIT", "START INIT");

        ImageView spritspionTeaserImageView = (ImageView) m_view.findViewById(R.id.teaserImage);

        // Tablet landscape takes the BIG size and its placeholder, every other case MEDIUM; the
        // size name is turned back into the enum with valueOf when the image load starts.
        String imageSize = "";
        int placeholderResource = 0;

        if (isTabletAndLandscape()) {
            imageSize = ScaledImageVO.ImageSize.BIG.name();
            placeholderResource = R.drawable.placeholder_content_teaser_big;
        } else {
            imageSize = ScaledImageVO.ImageSize.MEDIUM.name();
            placeholderResource = R.drawable.placeholder_content_teaser_medium;
        }

        if (spritpreise != null) {
            SpritpreiseContentSectionVO section0Content = spritpreise.getSection0Content();
            if (spritspionTeaserImageView != null && section0Content != null && section0Content.getImage() != null) {
                DownloadImageAsyncHelper.loadImageAsync(fragmentActivity, spritspionTeaserImageView, spritpreise.getSection0Content().getImage(), ScaledImageVO.ImageSize.valueOf(imageSize), placeholderResource);
            }
        }

        initSpritpreiseTeaser(spritpreise);
        initErrorForm();
        hideKeyboard();
        // INVISIBLE keeps the container laid out but unseen until startContentAnimation, which
        // receives it together with loadView at the end.
        globalContainer.setVisibility(View.INVISIBLE);

        TextView spritspionTitle = (TextView) m_view.findViewById(R.id.spritspionTitle);
        // Phone portrait only: line spacing multiplier 1.3 and a bottom padding from a dedicated
        // dimension, keeping the other three paddings.
        if (isPhonePortrait()) {
            spritspionTitle.setLineSpacing(0, 1.3f);
            int bottomPadding = getResources().getDimensionPixelSize(R.dimen.spritspion_teaser_headline_dirty_alternate_bottom_padding);
            spritspionTitle.setPadding(spritspionTitle.getPaddingLeft(), spritspionTitle.getPaddingTop(), spritspionTitle.getPaddingRight(), bottomPadding);
        }

        View searchResultContainer = m_view.findViewById(R.id.searchResultContainer);

        // Results stay hidden until a successful search; initStationList shows this container
        // again.
        searchResultContainer.setVisibility(View.GONE);
        // On tablet landscape the search form lives in the sidebar; removeAllViews first keeps a
        // second initialization from stacking two forms.
        if (isTabletAndLandscape()) {
            LinearLayout secondContentWrapper = (LinearLayout) m_view.findViewById(R.id.secondContentWrapper);
            secondContentWrapper.setVisibility(View.VISIBLE);
            secondContentWrapper.removeAllViews();

            View sidebar = layoutInflater.inflate(R.layout.verkehr_spritspion_form_sidebar, null);
            initSearchForm(sidebar);

            GeneralElementMarginUtil.applyMarginBottom(getActivity(), sidebar);
            secondContentWrapper.addView(sidebar);
        } else {
            initKacheln();
        }

        // Skipped when the current layout has no banner view.
        BannerFrameView bannerFrameView = globalContainer.findViewById(R.id.banner_frame_view1);
        if (bannerFrameView != null) {
            bannerFrameView.setAdvertisementCategory(R.string.ad_fuel_spy);
            bannerFrameView.load(getActivity(), false);
        }

        startContentAnimation(globalContainer, loadView);
        Log.i("INIT", "END INIT");
    }

    /**
     * Base class hook run after the content animation. When still attached, it zeroes the
     * placeholder's vertical padding, restores any retained result into list and map, and releases
     * formSubmitLock, which also frees a lock left by a search whose result arrived while
     * detached.
     */
    @Override
    protected void onFinishedContentAnimation() {
        super.onFinishedContentAnimation();
        // check if view is still attached
        if (!isAdded()) {
            return;
        }

        View placeholder = m_view.findViewById(R.id.keyboardPlaceholder);
        placeholder.setPadding(placeholder.getPaddingLeft(), 0, placeholder.getPaddingRight(), 0);
        initStationList(true);
        initMap(true);
        formSubmitLock = false;

        BannerFrameView bannerFrameView = globalContainer.findViewById(R.id.banner_frame_view1);
        if (bannerFrameView != null) {
            bannerFrameView.updateAutomaticVisibility(true);
        }
    }

    /**
     * Shows a search outcome; called with the downloaded result or with null from abortSearch.
     * Null clears the stored result, so list, complaint form and map are hidden again. The closing
     * scroll or error dialog waits for the map's next layout, since the map wrapper's top is only
     * meaningful once laid out.
     */
    private void initSearchResults(SpritspionVO data) {
        this.spritspion = data;

        Log.i("TEST", "initSearchResults");
        hideKeyboard();

        globalContainer.setVisibility(View.VISIBLE);

        initStationList(true);
        initErrorForm();
        initMap(true);

        boolean currentlocation = false;

        // After a coordinate search the address field is emptied and shows the current-position
        // hint, which the search button later reads to repeat a location search.
        if ((formSubmitData != null) && formSubmitData.isSearchCurrentCoordinates()) {
            currentlocation = true;
        }

        if ((fragmentActivity != null) && currentlocation == true) {
            TextView editText = (TextView) fragmentActivity.findViewById(R.id.spritspionCurrentLocationEditText);
            if (editText != null) {
                editText.setText("");
                editText.setHint(fragmentActivity.getResources().getString(R.string.spritspion_hint_place_current_position));
            }
        }

        if (isTabletAndLandscape()) {
            LinearLayout secondContentWrapper = (LinearLayout) m_view.findViewById(R.id.secondContentWrapper);
            secondContentWrapper.setVisibility(View.VISIBLE);
        }

        final ScrollView finalMainScrollview = (ScrollView) m_view.findViewById(R.id.main_scrollview);

        // A failed result with a known message shows a dialog; a success scrolls the page so the
        // map section starts at the top. Both search progress indicators stop whenever this runs.
        final Runnable afterSearchResultInitGuiUpdateTask = () -> {
            if (spritspion != null) {
                if (!spritspion.isSuccess()) {
                    String errorMessage = getSpritspionErrorMessage(spritspion);
                    if (errorMessage != null) {
                        showErrorDialog(errorMessage);
                    }
                } else {
                    finalMainScrollview.smoothScrollTo(0, spritspionMapContentWrapper.getTop());
                }
            }

            stopSearchProgressAnimation();
            stopSearchPositionProgressAnimation();
        };

        // When the map view can report layout, a one-shot listener removes itself and posts the
        // task after the next layout pass; without a map view the wrapper is shown and the task
        // posted directly.
        if ((mapView != null) && mapView.getViewTreeObserver() != null && mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    OnGlobalLayoutUtil.removeOnGlobalLayoutListener(mapView, this);
                    new Handler().post(afterSearchResultInitGuiUpdateTask);
                }
            });
        } else {
            spritspionMapContentWrapper.setVisibility(View.VISIBLE);
            new Handler().post(afterSearchResultInitGuiUpdateTask);
        }

        // Released here for results and failures alike; the location search keeps the lock until
        // this point.
        formSubmitLock = false;
    }

    /**
     * Maps a failed result's error code to a text: 100 and 110 share one message, 210 uses a
     * message formatted with the result's radius, any other code gets a generic text. Returns null
     * for a null or successful result and when no activity is held.
     */
    private String getSpritspionErrorMessage(SpritspionVO data) {
        String errorMessage = null;
        if ((data == null) || data.isSuccess()) {
            //no problem detected
            return errorMessage;
        }
        int errorCode = data.getErrorCode();
        Log.i("TEST", "Error Code = " + errorCode);
        if (this.fragmentActivity != null) {
            switch (errorCode) {
                case (100):
                case (110): {
                    errorMessage = this.fragmentActivity.getResources().getString(R.string.spritspion_search_error100_110);
                    break;
                }
                case (210): {
                    errorMessage = this.fragmentActivity.getResources().getString(R.string.spritspion_search_error_radius, data.getRadius());
                    break;
                }
                default: {
                    errorMessage = this.fragmentActivity.getResources().getString(R.string.spritspion_search_error_generic);
                }
            }
        }
        return errorMessage;
    }

    /**
     * Fills the teaser from section 0: the title from the section text, the body either in the
     * styleable web view when SpannableHelper.containsIllegalTags is true, or as trimmed HTML in
     * the plain TextView. Only one of the two is visible; social media links are added when
     * present.
     */
    private void initSpritpreiseTeaser(SpritpreiseVO data) {

        TextView spritspionTitleView = (TextView) m_view.findViewById(R.id.spritspionTitle);

        TextView plainTextView = (TextView) m_view.findViewById(R.id.spritspionTeaserTextTV);
        StyleableWebView webView = (StyleableWebView) m_view.findViewById(R.id.spritspionTeaserTextWebView);

        if (data != null && data.getSection0Content() != null) {
            SpritpreiseContentSectionVO contentSection = data.getSection0Content();

            if (contentSection.getSection() != null) {
                spritspionTitleView.setText(SpannableHelper.trim(interceptHeadlineByTarget(contentSection.getSection())));

                // text
                String content = contentSection.getContent();

                if (content != null) {
                    // if text contains illegal tags, use webview
                    if (SpannableHelper.containsIllegalTags(content)) {
                        Log.e("SpritspionFragment", "WEBVIEW");
                        webView.setVisibility(View.VISIBLE);
                        plainTextView.setVisibility(View.GONE);

                        webView.loadContent(cssStyle, content);

                        // The injected web view client is attached only while an activity is
                        // present.
                        IMainActivity activity = (IMainActivity) getActivity();
                        if (activity != null) {
                            webView.setWebViewClient(webViewClient);
                        }
                    } else {
                        Log.i("SpritspionFragment", "TEXTVIEW");
                        plainTextView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);

                        //no illegal tags, use TextView
                        plainTextView.setText(SpannableHelper.trim(Html.fromHtml(content)));
                    }
                }

                if (contentSection.getSocial() != null) {
                    FrameLayout socialMediaContainer = (FrameLayout) m_view.findViewById(R.id.social_media_container);
                    initSocialMedia(socialMediaContainer, contentSection.getSocial());
                }
            }

        }
    }

    /**
     * Prepares the complaint form and leaves it hidden until a report link in the station list
     * opens it. Complaint types come from section 4 of the page content; without content nothing
     * else is set up. Submitting posts the chosen station, type and message to that section's
     * submit URL.
     */
    private void initErrorForm() {
        LinearLayout spritspionComplaintFormContainer = (LinearLayout) m_view.findViewById(R.id.spritspionComplaintFormContainer);
        spritspionComplaintFormContainer.setVisibility(View.GONE);

        if (spritpreise == null) {
            return;
        }

        Spinner errorTypeSpinner = (Spinner) m_view.findViewById(R.id.spritspionErrorFromTypeSpinner);

        List<SpritpreiseComplaintTypeVO> errorTypes = new ArrayList<SpritpreiseComplaintTypeVO>();

        SpritpreiseComplaintFormSectionVO section4ComplaintForm = spritpreise.getSection4ComplaintForm();
        if ((section4ComplaintForm != null) && (section4ComplaintForm.getComplaintTypes() != null)) {
            for (SpritpreiseComplaintTypeVO complaintVO : section4ComplaintForm.getComplaintTypes()) {
                errorTypes.add(complaintVO);
            }
        }

        OnPreImeEditText complaintsEditText = spritspionComplaintFormContainer.findViewById(R.id.spritspionErrorFromMessageEditText);
        final SpritspionFragment fragment = this;
        // When the keyboard closes, the placeholder is hidden to give the space back; errors are
        // only printed since the view may already be gone.
        complaintsEditText.setOnKeyboardDisapperListener(v -> {
            Log.i("TEST", "KEYBOARD DISAPPEARS");
            try {
                // hide placeholder
                View placeholder = fragment.m_view.findViewById(R.id.keyboardPlaceholder);
                placeholder.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // On finger up, pads keyboardPlaceholder so the field can scroll near the top with room
        // below it for the keyboard, then scrolls there. Returns false so the EditText still takes
        // focus and opens the keyboard.
        complaintsEditText.setOnTouchListener((v, event) -> {

            Log.i("TEST", "spritspionCurrentLocationEditText setOnClickListener ACTION: " + event.getAction());
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int availableHeightForComplaints = 0;
                final ScrollView mainScrollViewParent = fragment.m_view.findViewById(R.id.main_scrollview);
                {
                    // Available height is the scroll view height minus the tile wrapper when that
                    // is visible; for example a 1000 px scroll view and 200 px tiles leave 800.
                    int scrollViewHeight = mainScrollViewParent.getHeight();
                    availableHeightForComplaints = scrollViewHeight;
                    View searchResultButtonWrapper = fragment.m_view.findViewById(R.id.staupilotVerkehrKachelWrapper);

                    if ((searchResultButtonWrapper != null) && (searchResultButtonWrapper.getVisibility() == View.VISIBLE)) {
                        //exclude the visible tile wrapper
                        availableHeightForComplaints -= searchResultButtonWrapper.getHeight();
                    }
                }
                EditText editText = (EditText) fragment.m_view.findViewById(R.id.spritspionErrorFromMessageEditText);
                View submitButton = fragment.m_view.findViewById(R.id.spritspionErrorFromSubmitButton);
                int occupiedHeight = 0;
                boolean isTabletPortrait = fragment.isTablet() && !fragment.isLandscape();

                {
                    // Tablet landscape, when isTabletAndLandscape also holds, counts the field and
                    // submit button heights; the other cases count the field's top inside its
                    // RelativeLayout plus that layout's top, for example 40 + 300 = 340.
                    if (fragment.isTablet() && !isTabletPortrait) {
                        //tablet landscape
                        if (fragment.isTabletAndLandscape()) {
                            occupiedHeight += editText.getHeight() + submitButton.getHeight();
                        }
                    } else {
                        occupiedHeight = editText.getTop();
                        occupiedHeight += ((RelativeLayout) editText.getParent()).getTop();
                    }
                }

                // Adding a content block spacing of, say, 20 makes 360, so the placeholder gets
                // 800 - 360 = 440 px bottom padding.
                occupiedHeight += ContentBlockSpacingUtil.getContentBlockSpacing(fragment.fragmentActivity);

                int placeholderHeight = availableHeightForComplaints - occupiedHeight;

                // Tablet portrait caps the padding at half the scroll view height: with a 1000 px
                // view 440 stays, while 600 would become 500.
                if (isTabletPortrait) {
                    //shrink height to half of scroll view height
                    int shrinkedHeight = mainScrollViewParent.getHeight() / 2;
                    if (placeholderHeight > shrinkedHeight) {
                        placeholderHeight = shrinkedHeight;
                    }
                }

                Log.i("TEST", "PLACEHOLDER HEIGHT: " + placeholderHeight);

                final View placeholder = fragment.m_view.findViewById(R.id.keyboardPlaceholder);
                placeholder.setVisibility(View.VISIBLE);
                placeholder.setPadding(placeholder.getPaddingLeft(), placeholder.getPaddingTop(), placeholder.getPaddingRight(), placeholderHeight);

                Log.i("TEST", "Initiate scrolling");
                if (fragment.m_view == null) {
                    return false;
                }
                // The scroll is posted to a later turn of the main loop, after the current touch
                // handling; the posted task re-checks m_view because the view may be destroyed by
                // then.
                Handler handler = new Handler();
                handler.post(() -> {
                    if (fragment.m_view == null) {
                        return;
                    }
                    ScrollView mainScrollView = (ScrollView) fragment.m_view.findViewById(R.id.main_scrollview);
                    EditText editText1 = (EditText) fragment.m_view.findViewById(R.id.spritspionErrorFromMessageEditText);
                    // The target is the complaint container's top; on phones and on tablet
                    // landscape the field's offset inside the container is added, so the field
                    // itself reaches the top.
                    int topMargin = spritspionComplaintFormContainer.getTop();
                    if (!fragment.isTablet() || (fragment.isTablet() && fragment.isLandscape())) {
                        topMargin += editText1.getTop();
                        topMargin += ((RelativeLayout) editText1.getParent()).getTop();
                    }

                    if (mainScrollView != null) {
                        mainScrollView.smoothScrollTo(0, topMargin);
                    }
                });

            }
            return false;
        });


        // ArrayAdapter renders each complaint type through its toString().
        MyArrayAdapter<SpritpreiseComplaintTypeVO> errorTypeAdapter =
                new MyArrayAdapter<SpritpreiseComplaintTypeVO>(fragmentActivity, R.layout.verkehr_spritspion_spinner_item, errorTypes);
        errorTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final View spritspionErrorFromSubmitButton = m_view.findViewById(R.id.spritspionErrorFromSubmitButton);

        // Each selection clears the message, records the type in errorFormData and reshapes the
        // field by the type's validate value: none hides label and field, price gives a one-line
        // decimal number field, anything else a three-line text field. The keyboard SEND action
        // clicks the submit button.
        OnItemSelectedListener complaintTypeSelectorListener = new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isAdded()) {
                    // fragment no longer attached
                    return;
                }
                View spritspionWrapper = m_view.findViewById(R.id.spritspionComplaintForm);
                TextView messageTextViewLabel = spritspionWrapper.findViewById(R.id.spritspionErrorFromMessageEditTextLabel);
                EditText messageEditText = spritspionWrapper.findViewById(R.id.spritspionErrorFromMessageEditText);
                messageEditText.setText("");

                final SpritpreiseComplaintTypeVO complaintType = (SpritpreiseComplaintTypeVO) parent.getItemAtPosition(position);
                errorFormData.setComplaintType(complaintType);

                Log.i("SpritspionFragment", "COMPLAINT TYPE SELECTED: #" + position + " " + complaintType.getLabel());

                if ("none".equals(complaintType.getValidate())) {
                    messageTextViewLabel.setVisibility(View.GONE);
                    messageEditText.setVisibility(View.GONE);
                } else {
                    messageTextViewLabel.setVisibility(View.VISIBLE);
                    messageEditText.setVisibility(View.VISIBLE);
                }

                if ("price".equals(complaintType.getValidate())) {
                    messageTextViewLabel.setText(R.string.spritspion_error_form_label_message_price);
                    // The decimal flag allows a fractional price such as 1.59.
                    messageEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    messageEditText.setLines(1);

                } else {
                    messageTextViewLabel.setText(R.string.spritspion_error_form_label_message);
                    messageEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    messageEditText.setLines(3);
                }

                messageEditText.setOnEditorActionListener((v, actionId, event) -> {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        spritspionErrorFromSubmitButton.performClick();
                        handled = true;
                    }
                    return handled;
                });
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        };

        // Adapter and listener are attached on a later main-loop turn. The first selection the
        // Spinner reports once it has items also passes through the listener, which first gives
        // errorFormData the complaint type that the submit handler reads.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                errorTypeSpinner.setAdapter(errorTypeAdapter);
                errorTypeSpinner.setOnItemSelectedListener(complaintTypeSelectorListener);
            }
        });

        // Null when the page content has no complaint section; copied into a final local for the
        // POST callback.
        String postURL = null;
        if ((spritpreise.getSection4ComplaintForm() != null)) {
            postURL = spritpreise.getSection4ComplaintForm().getSubmitURL();
        }

        final String finalPostURL = postURL;

        // The lock object is local to this call and only guards the check-and-set of the
        // errorFormSubmitLock field.
        final Object errorFormLock = new Object();

        spritspionErrorFromSubmitButton.setOnClickListener(v -> {

            synchronized (errorFormLock) {
                if (errorFormSubmitLock) {
                    Log.i("SpritspionFragment", "errorFormSubmitLock=true");
                    return;
                }
                errorFormSubmitLock = true;
            }


            // Hiding the keyboard is best effort; failures are logged and submission goes on.
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception ex) {
                Log.e("SpritspionFragment", "EXCEPTION: " + ex.toString());
            }

            Log.i("SpritspionFragment", "On Error Submit Click Event Listener");

            Log.i("SpritspionFragment", "POST URL: " + finalPostURL);

            String validateType = errorFormData.getComplaintType().getValidate();

            Log.i("SpritspionFragment", "validate = " + validateType);

            boolean isNoInputRequired = "none".equals(validateType);
            boolean isPriceInputRequired = "price".equals(validateType);

            Log.i("SpritspionFragment", "isNoInputRequired=" + isNoInputRequired);
            Log.i("SpritspionFragment", "isPriceInputRequired=" + isPriceInputRequired);

            // A type with validate none skips the field check; otherwise checkObligatoryField must
            // accept the message field, or the lock is released below without posting.
            if (isNoInputRequired || checkObligatoryField(R.id.spritspionErrorFromMessageEditText, R.string.spritspion_error_form_validation_error)) {

                TextView messageTextView = m_view.findViewById(R.id.spritspionComplaintFormContainer).findViewById(R.id.spritspionErrorFromMessageEditText);

                String complaintMessage = "";
                if (messageTextView != null) {
                    complaintMessage = messageTextView.getText().toString();
                }

                //tracking
                GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_fuel_spy);

                // Both callbacks release errorFormSubmitLock. Success swaps the form for the
                // success message and changes the headline; failure shows an error dialog, wrapped
                // in a try because the activity may be gone.
                AsyncHttpPostTask task = new AsyncHttpPostTask(getActivity(), new IAsyncHttpPostTaskCallbacks() {

                    @Override
                    public void onFailed() {
                        errorFormSubmitLock = false;
                        Log.w("SpritspionFragment", "WARNING: Insert Complaint failed");
                        try {
                            int messageStringID = R.string.spritspion_error_form_submit_error_message;
                            String message = getActivity().getResources().getString(messageStringID);
                            showErrorDialog(message);
                        } catch (Exception ex) {
                            Log.e("SpritspionFragment", "EXCEPTION " + ex.toString());
                        }
                    }

                    @Override
                    public void onFinished() {

                        Log.i("SpritspionFragment", "Insert Complaint successful");

                        // The POST may finish after the view is gone; the lock is released either
                        // way.
                        if (m_view != null) {
                            View spritspionComplaintFormContainerView = m_view.findViewById(R.id.spritspionComplaintFormContainer);
                            View spritspionComplaintFormSuccessMessageContainer = spritspionComplaintFormContainerView.findViewById(R.id.spritspionComplaintFormSuccessMessageContainer);
                            View spritspionComplaintFormView = spritspionComplaintFormContainerView.findViewById(R.id.spritspionComplaintForm);

                            spritspionComplaintFormSuccessMessageContainer.setVisibility(View.VISIBLE);
                            spritspionComplaintFormView.setVisibility(View.GONE);

                            TextView spritspionHeadline = (TextView) spritspionComplaintFormContainerView.findViewById(R.id.spritspionTitleComplaintForm);
                            spritspionHeadline.setText(R.string.spritspion_error_form_headline_success);
                        }

                        errorFormSubmitLock = false;
                    }

                    @Override
                    public String getPostUrl() {
                        return finalPostURL;
                    }

                    @Override
                    public String getProgressText() {
                        return null;
                    }
                });

                // POST parameters: the station's mdmId and the complaint type key, plus the
                // message under the price key or the text key depending on the type. The station
                // was stored by the report link click.
                Map<String, String> additionalPostParameters = new Hashtable<String, String>();

                Log.i("SpritspionFragment", "ERROR FOR STATION " + errorFormData.getStation().getBrand() + " " + errorFormData.getStation().getName());

                additionalPostParameters.put("petrolStation", errorFormData.getStation().getMdmId());
                additionalPostParameters.put("typeOfComplaint", errorFormData.getComplaintType().getKey());

                if (isPriceInputRequired) {
                    additionalPostParameters.put("contentOfPriceComplaint", complaintMessage);
                } else {
                    additionalPostParameters.put("contentOfComplaint", complaintMessage);
                }

                task.execute(additionalPostParameters);
            } else {
                errorFormSubmitLock = false;
            }
        });
    }

    /**
     * Wires one copy of the search form, small, large or sidebar: fuel and radius spinners bound
     * to formSubmitData, the address field, the address search button and the current-position
     * button. Values already in formSubmitData are shown again, so a rebuilt form keeps earlier
     * choices.
     */
    private void initSearchForm(View searchFormWrapper) {
        final Spinner fuelTypeSpinner = (Spinner) searchFormWrapper.findViewById(R.id.fragment_verkehr_spritspion_fuel_type_spinner);

        List<String> fuels = new ArrayList<String>();

        // Entries follow the enum's declaration order, so a spinner position maps back with
        // values()[position] and a stored type is selected through ordinal().
        for (SpritSpionFuelType f : SpritSpionFuelType.values()) {
            fuels.add(f.getDisplayName());
        }

        MyArrayAdapter<String> dataAdapterFuelTypes =
                new MyArrayAdapter<String>(fragmentActivity, R.layout.verkehr_spritspion_spinner_item, fuels);
        dataAdapterFuelTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        fuelTypeSpinner.setAdapter(dataAdapterFuelTypes);
        fuelTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isAdded()) {
                    // fragment no longer attached
                    return;
                }
                formSubmitData.setFuelType(SpritSpionFuelType.values()[position]);

                Log.i("SpritspionFragment", "FUEL TYPE SELECTED: #" + position + " " + formSubmitData.getFuelType());
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        // Preselects the stored fuel type; the selection listener writes the same value back into
        // formSubmitData.
        if (this.formSubmitData.getFuelType() != null) {
            fuelTypeSpinner.setSelection(this.formSubmitData.getFuelType().ordinal());
        }

        final Spinner radiusTypeSpinner = (Spinner) searchFormWrapper.findViewById(R.id.fragment_verkehr_spritspion_radius_type_spinner);

        List<String> radiusTypes = new ArrayList<String>();

        for (SpritspionRadiusType f : SpritspionRadiusType.values()) {
            radiusTypes.add(f.getDisplayName());
        }

        MyArrayAdapter<String> dataAdapterRadiusTypes =
                new MyArrayAdapter<String>(fragmentActivity, R.layout.verkehr_spritspion_spinner_item, radiusTypes);
        dataAdapterRadiusTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        radiusTypeSpinner.setAdapter(dataAdapterRadiusTypes);
        radiusTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isAdded()) {
                    // fragment no longer attached
                    return;
                }
                formSubmitData.setRadiusType(SpritspionRadiusType.values()[position]);

                Log.i("SpritspionFragment", "RADIUS SELECTED: #" + position + " " + formSubmitData.getRadiusType());
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        final SpritspionFragment fragment = this;
        TextView currentLocationEditText = (TextView) searchFormWrapper.findViewById(R.id.spritspionCurrentLocationEditText);
        // On finger up, except on tablet landscape where the form sits in the sidebar, scrolls the
        // page so the search form is at the top. Returns false so the field still takes focus
        // normally.
        currentLocationEditText.setOnTouchListener((v, event) -> {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.i("TEST", "spritspionCurrentLocationEditText OnTouchListener ACTION UP");

                if (!fragment.isTabletAndLandscape()) {
                    Handler handler = new Handler();
                    handler.post(() -> {
                        try {
                            Log.i("TEST", "Initiate scrolling to searchFormContainer");
                            if (fragment.m_view != null) {
                                ScrollView mainScrollView = (ScrollView) fragment.m_view.findViewById(R.id.main_scrollview);
                                if (mainScrollView != null) {
                                    View searchFormContainer = fragment.m_view.findViewById(R.id.searchFormContainer);
                                    if (searchFormContainer != null) {
                                        mainScrollView.smoothScrollTo(0, searchFormContainer.getTop());
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("onTouch Event", "Scrolling to search Form failed.", ex);
                        }
                    });
                }
            }
            return false;
        });
        if (this.formSubmitData.getRadiusType() != null) {
            radiusTypeSpinner.setSelection(this.formSubmitData.getRadiusType().ordinal());
        }

        TextView searchResultButton = (TextView) searchFormWrapper.findViewById(R.id.spritspionSearchButton);
        final TextView searchResultButtonCurrentPosition = (TextView) searchFormWrapper.findViewById(R.id.spritspionSearchButtonCurrentPosition);

        searchResultButton.setClickable(true);

        // The progress views come from the most recently wired form copy; on tablet landscape that
        // is the sidebar copy.
        this.searchProgressView = searchFormWrapper.findViewById(R.id.spritspion_search_progress);
        this.searchPositionProgressView = searchFormWrapper.findViewById(R.id.spritspion_search_position_progress);

        final TextView finalSearchResultButton = searchResultButton;

        // Three outcomes: the field names the current position, so the current-position button is
        // clicked instead; the field passes checkObligatoryField, so an address search starts; or
        // it fails that check and nothing starts.
        searchResultButton.setOnClickListener(v -> {
            EditText addressEditText = (EditText) m_view.findViewById(R.id.spritspionCurrentLocationEditText);
            if (addressEditText == null) {
                return;
            }
            String address = "";
            String addressEditTextHint = "";

            userLocation = null;

            if (addressEditText.getText() != null) {
                // Surrounding spaces are trimmed, so a field holding only spaces counts as empty.
                address = addressEditText.getText().toString().trim();
            }

            if (addressEditText.getHint() != null) {
                addressEditTextHint = addressEditText.getHint().toString();
            }

            String hintAsCurrentPosition = "";

            if (fragmentActivity != null) {
                hintAsCurrentPosition = fragmentActivity.getResources().getString(R.string.spritspion_hint_place_current_position);
            }
            // Current position means the text equals the hint label ignoring case, or the text is
            // empty while the hint shows that label, as a location search leaves the field.
            if (hintAsCurrentPosition.equalsIgnoreCase(address) || (address.isEmpty() && hintAsCurrentPosition.equals(addressEditTextHint))) {
                searchResultButtonCurrentPosition.performClick();
            } else if (checkObligatoryField(R.id.spritspionCurrentLocationEditText, R.string.spritspion_hint_place)) {
                //obligatory check passed
                if (formSubmitLock) {
                    Log.i("SpritspionFragment", "FORM SUBMIT LOCK");
                    return;
                }
                // The lock is taken only after validation, so a rejected field never blocks later
                // searches. The address search clears coordinates, stores fuel and radius as
                // defaults and runs SearchResultDownloadTask.
                formSubmitLock = true;
                Log.i("SpritspionFragment", "REGULAR SEARCH 1");
                formSubmitData.setSearchCurrentCoordinates(false);
                formSubmitData.setAddress(address);
                formSubmitData.setCurrentCoordinates(null);
                saveFormDataAsDefaults();
                startSearchProgressAnimation();

                //tracking
                GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_fuel_spy);

                new AsyncDownloadTask<Void, Void, SpritspionVO>(getActivity(), new SearchResultDownloadTask()).execute();
            }
        });

        EditText addressEditText = (EditText) searchFormWrapper.findViewById(R.id.spritspionCurrentLocationEditText);

        if (addressEditText != null) {

            // The keyboard search action posts a click on the search button, so both paths share
            // the same validation and lock.
            addressEditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Handler handler = new Handler();
                    handler.post(finalSearchResultButton::performClick);
                    return true;
                }
                return false;
            });
            // Restores the address of the last address search; a coordinate search sets it to
            // null, leaving the field as inflated.
            if (this.formSubmitData.getAddress() != null) {
                addressEditText.setText(this.formSubmitData.getAddress());
            }
        }

        searchResultButtonCurrentPosition.setClickable(true);

        final TextView finalSearchResultButtonCurrentPosition = searchResultButtonCurrentPosition;
        // Takes formSubmitLock, then requires the network location provider; if it is off, the
        // lock is released and a settings dialog offered. Otherwise fine location permission is
        // requested, and a granted request leads to requestLocationUpdate, which releases the lock
        // when the location request ends.
        searchResultButtonCurrentPosition.setOnClickListener(v -> {

            if (formSubmitLock) {
                Log.i("SpritspionFragment", "FORM SUBMIT LOCK");
                return;
            }
            formSubmitLock = true;

            userLocation = null;

            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean locationServiceEnabled = false;

            // Only NETWORK_PROVIDER is checked; a missing LocationManager counts as disabled.
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationServiceEnabled = true;
            }

            if (locationServiceEnabled == false) {
                stopSearchPositionProgressAnimation();
                formSubmitLock = false;
                showActivateLocationServiceDialog();
            } else {

                // doOnSubscribe and doOnDispose keep the lock set while the request is active and
                // release it when the subscription is disposed; errors are only logged.
                permissionController.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        .doOnSubscribe(disposable -> formSubmitLock = true)
                        .doOnDispose(() -> formSubmitLock = false)
                        .subscribe(permissionRequestResponse -> {
                            if (permissionRequestResponse.getAllPermissionsGranted()) {
                                requestLocationUpdate();
                            } else if (permissionRequestResponse.getShouldShowRequestPermissionRationale()) {
                                for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                                    if (permission.getShouldShowRequestPermissionRationale()) {
                                        if (getContext() != null) {
                                            permissionHelper.onShouldShowRequestPermissionRationale(getContext(), permission.getName())
                                                    .subscribe(result -> {
                                                        formSubmitLock = false;
                                                        if (result) {
                                                            finalSearchResultButtonCurrentPosition.performClick();
                                                        }
                                                    });
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Otherwise the first revoked permission is reported through the
                                // helper and the lock released.
                                for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                                    if (permission.getRevoked() && getContext() != null) {
                                        permissionHelper.onPermissionRevoked(getContext(), permission.getName());
                                        formSubmitLock = false;
                                        break;
                                    }
                                }
                            }
                        }, throwable -> Log.e(TAG, throwable.getMessage(), throwable));
            }
        });
    }

    /**
     * Asks the location controller for one position. On success the form switches to a coordinate
     * search, the address field shows the current-position hint, defaults are saved and
     * SearchResultDownloadTask runs; lock and position indicator stay active until
     * initSearchResults or abortSearch. The error and no-argument callbacks stop the indicator and
     * release the lock; subscribing starts it.
     */
    private void requestLocationUpdate() {
        SpritspionFragment spritspionFragment = SpritspionFragment.this;
        defaultLocationController.singleLocationUpdateRequest(location -> {
            // This position is also what onMapLoaded draws as the user marker.
            userLocation = new LatLng(location.getLatitude(), location.getLongitude());
            spritspionFragment.formSubmitData.setAddress(null);
            spritspionFragment.formSubmitData.setSearchCurrentCoordinates(true);
            spritspionFragment.formSubmitData.setCurrentCoordinates(userLocation);

            if (fragmentActivity != null) {
                TextView editText = (TextView) fragmentActivity.findViewById(R.id.spritspionCurrentLocationEditText);
                if (editText == null) {
                    return;
                }

                // Clears any validation error the address check left on the field.
                editText.setError(null);
                editText.setText("");
                editText.setHint(fragmentActivity.getResources().getString(R.string.spritspion_hint_place_current_position));
            }

            saveFormDataAsDefaults();

            //tracking
            GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_fuel_spy);

            new AsyncDownloadTask<>(getActivity(), new SpritspionFragment.SearchResultDownloadTask()).execute();
        }, ex -> {
            // A missing permission is only logged; other errors show a dialog.
            if (ex instanceof PermissionNotGivenException) {
                Log.w("SpritspionFragment", "PERMISSION NOT GIVEN, REQUEST PERMISSION!");
            } else {
                spritspionFragment.showErrorDialog(spritspionFragment.getString(R.string.verkehr_spritspion_error_location_update_failed));
            }
            spritspionFragment.stopSearchPositionProgressAnimation();
            spritspionFragment.formSubmitLock = false;
        }, () -> {
            spritspionFragment.stopSearchPositionProgressAnimation();
            spritspionFragment.formSubmitLock = false;
        }, disposable -> spritspionFragment.startSearchPositionProgressAnimation());
    }

    /**
     * Callbacks for one search download. The background part builds the query from formSubmitData
     * and the search URL from page content; the GUI part shows the result, and a null result or
     * failure goes to abortSearch.
     */
    private class SearchResultDownloadTask implements IAsyncDownloadTaskCallbacks<Void, SpritspionVO> {
        @Override
        public void onFailed() {
            Log.i("TEST", "SearchResultDownloadTask onFailed");
            abortSearch();
        }

        @Override
        public SpritspionVO loadDataInBackground(boolean online, Void... params) {
            Log.i("TEST", "SearchResultDownloadTask loadDataInBackground");
            SpritspionVO ret = null;
            Context context = getActivity();
            // Offline or detached returns null, which updateGuiForData turns into abortSearch.
            if (online && context != null) {

                boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

                SpritpreiseVO spritpreise = SpritspionFragment.this.spritpreise;

                SpritspionParameterVO parameter = new SpritspionParameterVO();

                // Fuel type and radius are set for both search kinds, from the spinner choices or
                // the stored defaults.
                parameter.setRadiusType(formSubmitData.getRadiusType());
                parameter.setFueltype(formSubmitData.getFuelType());

                //search by address or by current coordinates
                boolean validConfig = false;
                // An address search needs a non-empty address with the coordinate flag off;
                // otherwise current coordinates are used when present. Without either, or without
                // page content, no request is made and null is returned.
                if ((formSubmitData.getAddress() != null) && !formSubmitData.getAddress().isEmpty() && !formSubmitData.isSearchCurrentCoordinates()) {
                    parameter.setAddress(formSubmitData.getAddress());
                    validConfig = true;
                } else {
                    final LatLng center = formSubmitData.getCurrentCoordinates();
                    if (center != null) {
                        // Coordinates are sent with ten fraction digits, rounding half up from the
                        // exact value of the double; a latitude of 50.1109221 is sent as
                        // 50.1109221000.
                        parameter.setLat(new BigDecimal(center.latitude).setScale(10, RoundingMode.HALF_UP));
                        parameter.setLng(new BigDecimal(center.longitude).setScale(10, RoundingMode.HALF_UP));
                        validConfig = true;
                    }
                }

                if (validConfig && (spritpreise != null)) {
                    SpritpreiseSearchFormSectionVO searchForm = spritpreise.getSection1SearchFrom();

                    final SpritspionDAO dao = new SpritspionDAO(context, isTablet, searchForm.getSearchURL(), parameter);
                    ret = dao.getData();

                    if (ret != null) {

                        List<StationVO> stationList = ret.getStations();
                        // If the second station is flagged cheapest it moves to the front: A, B*,
                        // C becomes B*, A, C. Only index 1 is checked, so a cheapest station
                        // further down keeps its place.
                        if ((stationList != null) && (stationList.size() > 1) && (stationList.get(1) != null) && (stationList.get(1).isCheapest())) {
                            StationVO s = stationList.remove(1);
                            stationList.add(0, s);
                        }
                    }
                }
            }
            return ret;
        }

        @Override
        public String getProgressText() {
            return null;
        }

        @Override
        public void updateGuiForData(SpritspionVO data) {
            Log.i("TEST", "SearchResultDownloadTask updateGuiForData - " + (data == null ? "null" : "data present"));
            // GUI work only happens while attached; a null result is handled like a failed
            // download.
            if (isAdded()) {
                Log.i("TEST", "SearchResultDownloadTask isAdded");
                if (data != null) {
                    Log.i("TEST", "SearchResultDownloadTask data != null");
                    initSearchResults(data);
                } else {
                    onFailed();
                }
            }
        }
    }

    /**
     * Stores the chosen fuel type and radius as defaults for the next onCreate; the stored
     * location is set to null.
     */
    private void saveFormDataAsDefaults() {
        SpritspionConfiguration configuration = new SpritspionConfiguration();

        configuration.setFuelType(formSubmitData.getFuelType());
        configuration.setRadius(formSubmitData.getRadiusType());

        configuration.setLocation(null);
        formSubmitData.getAddress();
        configuration.store();
    }

    /**
     * Rebuilds the station list from spritspion: empties and hides the table, and for a successful
     * non-empty result adds a new list view with its click handlers. show decides whether the
     * outer result container is made visible; the table is shown whenever there are stations.
     */
    private void initStationList(boolean show) {

        TableLayout spritspionAreaWrapper = (TableLayout) m_view.findViewById(R.id.spritspionAreaWrapper);
        spritspionAreaWrapper.setVisibility(View.GONE);
        spritspionAreaWrapper.removeAllViews();

        // Same success rule as initMap, so list and map appear or disappear together.
        if (spritspion == null || !spritspion.isSuccess() || (spritspion.getStations() == null) || (spritspion.getStations().size() <= 0)) {
            return;
        }

        View searchResultContainer = m_view.findViewById(R.id.searchResultContainer);
        if (show) {
            searchResultContainer.setVisibility(View.VISIBLE);
        }
        spritspionAreaWrapper.setVisibility(View.VISIBLE);

        boolean isTablet = false;
        // Tablet or landscape sets the flag passed to the list view.
        if (this.isTablet() || this.isLandscape()) {
            isTablet = true;
        }

        pzv = new SpritspionZiehharmonikaView(fragmentActivity, this.layoutInflater, spritspion, null, isTablet);

        spritspionAreaWrapper.addView(pzv);

        OnClickListener pzvListItemExpandClickListener = v -> {
        };

        pzv.setListItemExpandClickListener(pzvListItemExpandClickListener);

        // Collapsing any row hides the complaint form.
        OnClickListener pzvListItemCollapseClickListener = v -> {
            m_view.findViewById(R.id.spritspionComplaintFormContainer).setVisibility(View.GONE);
        };

        pzv.setListItemCollapseClickListener(pzvListItemCollapseClickListener);

        // Report links carry their StationVO as view tag. A click opens a fresh complaint form for
        // that station with form shown, success message hidden, headline and message reset, stores
        // the station in errorFormData and scrolls to the form on a later main-loop turn.
        OnClickListener onReportErrorLinkClickListener = v -> {
            StationVO station = (StationVO) v.getTag();
            if (station != null) {
                View spritspionComplaintFormContainerView = m_view.findViewById(R.id.spritspionComplaintFormContainer);
                View spritspionComplaintFormSuccessMessageContainer = spritspionComplaintFormContainerView.findViewById(R.id.spritspionComplaintFormSuccessMessageContainer);
                View spritspionComplaintFormView = spritspionComplaintFormContainerView.findViewById(R.id.spritspionComplaintForm);

                spritspionComplaintFormContainerView.setVisibility(View.VISIBLE);
                spritspionComplaintFormView.setVisibility(View.VISIBLE);
                spritspionComplaintFormSuccessMessageContainer.setVisibility(View.GONE);

                TextView spritspionHeadline = (TextView) spritspionComplaintFormContainerView.findViewById(R.id.spritspionTitleComplaintForm);
                spritspionHeadline.setText(R.string.spritspion_error_form_headline);
                EditText spritspionErrorFromMessageEditText = (EditText) spritspionComplaintFormContainerView.findViewById(R.id.spritspionErrorFromMessageEditText);
                spritspionErrorFromMessageEditText.setText("");

                Log.i("TEST", "Error From station tag = " + station.getBrand() + " " + station.getName());
                errorFormData.setStation(station);
                errorFormData.setComplaintMessage("");
                errorFormData.setSubmit(false);

                final ScrollView mainScrollView = (ScrollView) m_view.findViewById(R.id.main_scrollview);

                Handler handler = new Handler();
                handler.post(() -> mainScrollView.smoothScrollTo(0, spritspionComplaintFormContainerView.getTop()));
            }
        };
        pzv.setReportErrorLinkClickListener(onReportErrorLinkClickListener);

    }


    /**
     * Narrows the row and drop-down view types to TextView; the casts hold only while both layouts
     * have a TextView as root.
     */
    private class MyArrayAdapter<T> extends ArrayAdapter<T> {

        MyArrayAdapter(Context context, int resource, List<T> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public TextView getView(int position, View convertView, @NonNull ViewGroup parent) {
            return (TextView) super.getView(position, convertView, parent);
        }


        @Override
        public TextView getDropDownView(int position, View view, @NonNull ViewGroup parent) {
            return (TextView) super.getDropDownView(position, view, parent);
        }

    }

    /**
     * Adds a TrafficTileGridView with all tiles initialized to the wrapper used outside tablet
     * landscape; its height, when visible, is subtracted in the complaint placeholder math.
     */
    private void initKacheln() {
        RelativeLayout rl = (RelativeLayout) m_view.findViewById(R.id.staupilotVerkehrKachelWrapper);
        TrafficTileGridView rl2 = new TrafficTileGridView(fragmentActivity);
        rl2.initAllTiles();
        rl.addView(rl2);
    }

    /**
     * Called from getMapAsync with the ready map. Redraws every marker from spritspion, the user
     * marker first when a position exists, records each station marker in markerPositionMap and
     * feeds station positions into the bounds. Camera fit, UI settings and info window setup wait
     * for the map view's next layout, and only when show is true.
     */
    private void onMapLoaded(SupportMapFragment supportMapFragment, GoogleMap googleMap, Boolean show) {

        this.googleMap = googleMap;
        this.mapView = supportMapFragment.getView();

        if (googleMap != null && mapView != null) {
            // Clearing first removes markers of an earlier search from a reused map.
            googleMap.clear();
            // create LatLngBounds so we can see all markers on screen
            final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

            Marker markerCheapestStation = null;

            if (this.spritspion != null && this.spritspion.getStations() != null) {

                if (this.markerPositionMap == null) {
                    markerPositionMap = new HashMap<String, StationVO>();
                } else {
                    this.markerPositionMap.clear();
                }

                List<StationVO> list = spritspion.getStations();

                final Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.ffh_dark_grey));

                String fuelName = this.spritspion.getSearchedFuel();
                SpritSpionFuelType searchedFuel = null;
                if (fuelName != null) {
                    searchedFuel = SpritSpionFuelType.getByStringId(fuelName);
                }

                // The user marker is not included in the bounds, so the camera fits the stations
                // only.
                if (userLocation != null) {
                    MarkerOptions markerOptionsUserLocation = MarkerHelper.getUserMarker(getActivity(), userLocation);
                    googleMap.addMarker(markerOptionsUserLocation);
                }

                // The same cache map is passed to every MarkerHelper call in the loop and emptied
                // afterwards.
                final Map<String, BitmapDescriptor> markerColorResourceIdCache = new HashMap<String, BitmapDescriptor>();
                for (final StationVO station : list) {
                    final MarkerOptions options = MarkerHelper.getStationMarker(getActivity(), station, searchedFuel, markerColorResourceIdCache);
                    final Marker m = googleMap.addMarker(options);

                    // If several stations are flagged cheapest, the last one in the list wins.
                    if (station.isCheapest()) {
                        markerCheapestStation = m;
                    }

                    this.markerPositionMap.put(m.getId(), station);
                    // include the position in the boundaries
                    latLngBoundsBuilder.include(m.getPosition());
                }
                markerColorResourceIdCache.clear();
            }

            // Set on every load; each setter replaces the map's previous listener.
            googleMap.setOnMarkerClickListener(createMapOnClickListener());

            googleMap.setOnInfoWindowClickListener(createMapOnInfoWindowClickListener());


            if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
                final Marker finalBestMarker = markerCheapestStation;
                // newLatLngBounds with padding needs a map view that already has a size, so the
                // camera is set here after layout. The listener removes itself so later layouts do
                // not move the camera again.
                ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        Log.i("TEST", "MAP: onGlobalLayout Listener");
                        // build bounds
                        LatLngBounds bounds = latLngBoundsBuilder.build();
                        // remove the listener to prevent being called again by future layout events
                        OnGlobalLayoutUtil.removeOnGlobalLayoutListener(mapView, this);
                        final int mapPadding = getResources()
                                .getDimensionPixelSize(R.dimen.spritspion_map_marker_bounds_padding);

                        final CameraUpdate cameraUpdateTarget = CameraUpdateFactory.newLatLngBounds(bounds, mapPadding);
                        CameraUpdate cameraUpdateTarget2 = CameraUpdateFactory.newLatLngBounds(bounds, mapPadding);

                        googleMap.moveCamera(cameraUpdateTarget);
                        googleMap.animateCamera(cameraUpdateTarget2);

                        UiSettings uiSettings = googleMap.getUiSettings();

                        if (uiSettings != null) {
                            uiSettings.setAllGesturesEnabled(true);
                            uiSettings.setCompassEnabled(true);
                            uiSettings.setZoomControlsEnabled(true);
                        }

                        googleMap.setTrafficEnabled(true);

                        // getInfoWindow returns an empty LinearLayout with 0 by 0 params, which
                        // the map uses instead of its default window, so opening the cheapest
                        // marker's window shows no bubble.
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            @Override
                            public View getInfoWindow(Marker marker) {
                                LinearLayout info = new LinearLayout(fragmentActivity);
                                info.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                                return info;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                return null;
                            }
                        });

                        if (finalBestMarker != null) {
                            finalBestMarker.showInfoWindow();
                        }
                    }
                };

                if (show) {
                    spritspionMapContentWrapper.setVisibility(View.VISIBLE);
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
            }
        }
    }

    /**
     * Shows map and legend only for a successful result with stations, otherwise hides both. The
     * map fragment is created once and placed into its container while no map is held;
     * executePendingTransactions attaches it at once before getMapAsync. Every call that gets this
     * far ends in onMapLoaded with the current result.
     */
    private void initMap(boolean show) {
        RelativeLayout mapLayout = (RelativeLayout) m_view.findViewById(R.id.map_layout);
        if (spritspion == null || !spritspion.isSuccess() || (spritspion.getStations() == null) || (spritspion.getStations().size() <= 0)) {
            mapLayout.setVisibility(View.GONE);
            if (this.mapLegend != null) {
                this.mapLegend.setVisibility(View.GONE);
            }
            return;
        }
        mapLayout.setVisibility(View.VISIBLE);
        if (this.mapLegend != null) {
            this.mapLegend.setVisibility(View.VISIBLE);
        }

        if (this.supportMapFragment == null) {
            supportMapFragment = new SupportMapFragment();
            supportMapFragment.setRetainInstance(true);
        }
        if (supportMapFragment != null) {
            if (googleMap == null) {
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.rl_spritspion_map_container, supportMapFragment);
                fragmentTransaction.commit();

                this.getChildFragmentManager().executePendingTransactions();
            }

            final SpritspionFragment fragmentInstance = this;

            supportMapFragment.getMapAsync((googleMap) -> fragmentInstance.onMapLoaded(fragmentInstance.supportMapFragment, googleMap, show));
        }
    }

    /**
     * Finds the list row whose tagged station id equals the clicked marker's station. On a later
     * main-loop turn the row is clicked open if it is collapsed, else the page scrolls to it; a
     * one-shot layout listener on the list scrolls again once the layout has changed.
     */
    private GoogleMap.OnMarkerClickListener createMapOnClickListener() {
        return new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker m) {
                if (markerPositionMap != null) {

                    StationVO stationVO = markerPositionMap.get(m.getId());
                    if (stationVO != null) {
                        Log.i("TEST", "FOUND POSITION MAP STATION: " + stationVO.getBrand() + " " + stationVO.getName());

                        View stationView = null;
                        View stationInnerView = null;

                        // If several rows match the id, the last match is used.
                        for (int i = 0; i < pzv.getListItemViews().size(); i++) {
                            View v = (View) pzv.getListItemViews().get(i);
                            StationVO station = (StationVO) v.getTag();
                            if (station.getId().equals(stationVO.getId())) {
                                stationInnerView = (View) pzv.getInnerItemViews().get(i);
                                stationView = v;
                            }
                        }

                        if (stationView != null) {
                            Log.i("TEST", "FOUND STATION VIEW");
                            final View finalStationView = stationView;
                            final View finalStationNestedView = stationInnerView;
                            final ScrollView mainScrollView = (ScrollView) m_view.findViewById(R.id.main_scrollview);
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                public void run() {
                                    boolean collapsed = false;
                                    View priceView = finalStationView.findViewById(R.id.price);
                                    // A row counts as collapsed when it has a price view and its
                                    // inner view is not visible; performClick then goes through
                                    // the row's own click handling.
                                    if ((priceView != null) && (finalStationNestedView != null) && (finalStationNestedView.getVisibility() != View.VISIBLE)) {
                                        collapsed = true;
                                    }
                                    if (collapsed) {
                                        finalStationView.performClick();
                                    } else {
                                        mainScrollView.smoothScrollTo(0, getStationListItemTopPosition(finalStationView));
                                    }
                                    pzv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            removeOnGlobalLayoutListener(pzv, this);
                                            mainScrollView.smoothScrollTo(0, getStationListItemTopPosition(finalStationView));
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
                // Returning false leaves the map's default marker handling in place.
                return false;
            }
        };
    }

    /**
     * Starts navigation to the tapped window's marker through a navigation URI; a marker at 50.1,
     * 8.6 gives google.navigation:ll=50.1,8.6&mode=d. Without an app that handles it a toast is
     * shown.
     */
    private GoogleMap.OnInfoWindowClickListener createMapOnInfoWindowClickListener() {
        final SpritspionFragment fragment = this;
        return new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:ll=" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "&mode=d"));

                if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                    fragment.getActivity().startActivity(intent);
                } else {
                    //Show toast: not possible
                    Toast.makeText(fragmentActivity, R.string.navigation_not_possible, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Approximates v's offset in the scroll content by adding the tops of at most six ancestors; a
     * row top of 120 inside parents with tops 40, 0 and 900 gives 1060. Ancestors that are not
     * views add nothing.
     */
    private int getStationListItemTopPosition(View v) {
        int top = v.getTop();
        ViewParent parent = v.getParent();
        for (int i = 0; i < 6; i++) {
            if (parent != null) {
                if (parent instanceof View) {
                    top += ((View) parent).getTop();
                }
                parent = parent.getParent();
            } else {
                break;
            }
        }
        return top;
    }

    /**
     * Alert with an empty title and an OK button that dismisses it; the builder uses the current
     * activity as context.
     */
    protected void showErrorDialog(String message) {
        FragmentActivity context = getActivity();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Alert);
        AlertDialog alert = alertBuilder.create();

        alert.setTitle("");
        alert.setMessage(message);
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
        alert.show();
    }

    /**
     * Offers to open location settings: the positive button starts the location source settings
     * when any activity handles that intent, otherwise the general settings. Does nothing without
     * an activity.
     */
    protected void showActivateLocationServiceDialog() {
        if (this.fragmentActivity == null) {
            return;
        }

        Context context = fragmentActivity;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Alert);

        String dialogMessage = context.getResources().getString(R.string.spritspion_location_service_not_enabled_dialog_message);
        alertBuilder.setMessage(dialogMessage);

        String positiveButtonLabel = context.getResources().getString(R.string.spritspion_location_service_not_enabled_dialog_positive_button);
        alertBuilder.setPositiveButton(positiveButtonLabel, (dialog, which) -> {
            Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            List<ResolveInfo> allSettingsActivities = context.getPackageManager().queryIntentActivities(callGPSSettingIntent, 0);
            if (allSettingsActivities != null && allSettingsActivities.size() > 0) {
                context.startActivity(callGPSSettingIntent);
            } else {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });

        String negativeButtonLabel = context.getResources().getString(R.string.spritspion_location_service_not_enabled_dialog_negative_button);
        alertBuilder.setNegativeButton(negativeButtonLabel, (dialog, which) -> {
            dialog.dismiss();
        });

        alertBuilder.show();
    }

    /**
     * Stops both progress indicators and resets the result through initSearchResults(null), which
     * also releases formSubmitLock.
     */
    private void abortSearch() {
        stopSearchProgressAnimation();
        stopSearchPositionProgressAnimation();

        // reset content
        initSearchResults(null);
    }

    /**
     * Both start methods hide the keyboard and spin their view with rotate_360; the null checks
     * cover a view that the current form copy did not provide.
     */
    private void startSearchProgressAnimation() {
        hideKeyboard();

        if (searchProgressView != null) {
            searchProgressView.setVisibility(View.VISIBLE);
            final Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360);
            searchProgressView.startAnimation(rotation);
        }
    }

    /**
     * Clearing the animation before hiding stops the rotation.
     */
    private void stopSearchProgressAnimation() {
        if (searchProgressView != null) {
            searchProgressView.clearAnimation();
            searchProgressView.setVisibility(View.GONE);
        }
    }

    private void startSearchPositionProgressAnimation() {
        hideKeyboard();

        if (this.searchPositionProgressView != null) {
            this.searchPositionProgressView.setVisibility(View.VISIBLE);
            final Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360);
            this.searchPositionProgressView.startAnimation(rotation);
        }
    }

    private void stopSearchPositionProgressAnimation() {
        if (this.searchPositionProgressView != null) {
            this.searchPositionProgressView.clearAnimation();
            this.searchPositionProgressView.setVisibility(View.GONE);
        }
    }

}
