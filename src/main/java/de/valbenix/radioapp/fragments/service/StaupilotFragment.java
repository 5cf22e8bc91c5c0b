/*
 * Shows traffic jam reports: it downloads a street list and traffic data, builds one row per
 * report (optionally filtered to the user's chosen streets), and shows a traffic light status,
 * tiles or a tablet sidebar, and banners. Data flows from onStart through initData into
 * DownloadFilesTaskCallbacks, whose updateGuiForData calls updateGui on a normal load or
 * finishReload after the reload arrow was tapped. selectedStreetsSet and showPersonalized are
 * shared by the list filter, the two mode buttons and the configuration view, where street toggles
 * stay in memory until the complete button stores them. Most methods return early when rootView is
 * null, because the instance is retained while its view is destroyed.
 */
package de.valbenix.radioapp.fragments.service;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.configuration.HelpConfiguration;
import de.valbenix.radioapp.configuration.NotificationConfiguration;
import de.valbenix.radioapp.configuration.StaupilotConfiguration;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.IMenuOptionView;
import de.valbenix.radioapp.fragments.benachrichtigungen.UpdateNotificationSettingsTask;
import de.valbenix.radioapp.help.HelpManager;
import de.valbenix.radioapp.help.model.HelpScreenCategoryVO;
import de.valbenix.radioapp.help.model.dao.HelpDAO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.dao.StreetsDAO;
import de.valbenix.radioapp.model.traffic.MeldungVO;
import de.valbenix.radioapp.model.traffic.StreetVO;
import de.valbenix.radioapp.model.traffic.StreetsVO;
import de.valbenix.radioapp.model.traffic.VerkehrVO;
import de.valbenix.radioapp.model.traffic.dao.VerkehrDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FileLoader;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SimpleAnimationListener;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.view.EasySwitcher;
import de.valbenix.radioapp.view.RowLayout;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;
import de.valbenix.radioapp.view.textview.VerdanaTextView;
import de.valbenix.radioapp.view.tile.TrafficTileGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Fragment showing the traffic jam reports
 */
public class StaupilotFragment extends BaseTypefacedFragment implements OnClickListener, ISupportsConfigurationView {

    /**
     * Tag for the error logs written by initStaumeldungen.
     */
    private static final String TAG = StaupilotFragment.class.getSimpleName();
    /**
     * Status values compared with the traffic light status in updateStauampel; any other value
     * keeps the green drawable.
     */
    private final String AMPEL_GREEN = "green";
    private final String AMPEL_YELLOW = "yellow";
    private final String AMPEL_RED = "red";
    /**
     * The current tile grid; initTiles replaces it, and its refresh task is cancelled both there
     * and in onDestroy.
     */
    TrafficTileGridView trafficTileGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads the saved streets first, so a user who stored at least one street opens the screen
        // in "my route" mode.
        super.onCreate(savedInstanceState);

        staupilotConfiguration = new StaupilotConfiguration();
        selectedStreetsSet = staupilotConfiguration.getStreets();
        if (selectedStreetsSet.size() > 0) {
            showPersonalized = true;
        }

        // A retained instance is not recreated on rotation, so verkehrVO, streetsVO and
        // selectedStreetsSet survive while onCreateView builds a new view.
        setRetainInstance(true);

        // Cached here because loadDataInBackground passes it to both DAOs.
        isTablet = isTablet();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The breadcrumb is only built when the hosting activity currently has a menu fragment.
        IMenuFragment fragment = ((IMainActivity) getActivity()).getMenu();
        if (fragment != null) {
            updateBreadCrumb();
            fragment.showBreadCrumb();
        }

        // Runs on every start, so returning to this screen downloads fresh data.
        initData();

        // preload
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_jam_pilot);
    }

    /**
     * Add all items to BreadCrumb
     */
    private void updateBreadCrumb() {
        IMenuFragment fragment = ((IMainActivity) getActivity()).getMenu();
        if (fragment != null) {
            // Cleared first so that repeated onStart calls do not stack duplicate entries; the
            // service entry links to the "verkehr" page and the traffic label comes last.
            fragment.clearBreadCrumb();
            SmartLink link = new SmartLink.Builder().setPageID("verkehr").build();
            fragment.addItemToBreadCrumb(new BreadCrumbItemVO(getString(R.string.breadcrumb_label_service), link));
            fragment.addItemToBreadCrumb(R.string.breadcrumb_label_traffic);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_verkehr_staupilot, container, false);
        this.inflater = inflater;
        helpManager = initHelpManager();
        notificationConfiguration = new NotificationConfiguration();
        
        // Some layouts lack the global container, so the scroll view becomes the element that is
        // hidden and faded in.
        globalContainer = rootView.findViewById(R.id.verkehr_staupilot_globalContainer);

        // fall back to the scrollview if the layout has no global container
        if (globalContainer == null) {
            globalContainer = rootView.findViewById(R.id.verkehr_staupilot_scrollview);
        }

        // Stays hidden until a content animation reveals it after data is rendered.
        globalContainer.setVisibility(View.INVISIBLE);
        makeViewGroupsHeightMatchParent(globalContainer);

        loadView = rootView.findViewById(R.id.fragment_news_staupilot_sw_loadingScreen);

        // On first creation no data exists yet and updateGui returns at once; after a rotation the
        // retained data is drawn straight away.
        updateGui();

        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_jam_pilot);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_jam_pilot);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Help screens are cleared and view references dropped, so later callbacks meet the
        // rootView null checks instead of a detached view.
        clearHelp();
        rootView = null;
        inflater = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tile refresh when the fragment itself goes away.
        if (trafficTileGridView != null) {
            trafficTileGridView.cancelRefreshTask();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handle all click listeners
     */
    @Override
    public void onClick(View v) {
        // Both mode buttons share this branch: showPersonalized becomes true only for the "my
        // route" button, and initStaumeldungen redraws the list and swaps both button images.
        switch (v.getId()) {
            case R.id.fragment_verkehr_staupilot_iv_meine_strecke:
            case R.id.fragment_verkehr_staupilot_iv_alle_meldungen:
                GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_jam_pilot);
                showPersonalized = (v.getId() == R.id.fragment_verkehr_staupilot_iv_meine_strecke) ? true : false;
                initStaumeldungen();
                break;
        }

    }

    /**
     * Init UI
     */
    private void init() {
        // Headline first, then the report list.
        initHeadline();
        initStaumeldungen();
    }

    /**
     * Keeps the reports that have at least one key in selectedStreetsSet, in their original order;
     * with {"A1"} selected, a report keyed [A1, A3] is kept and one keyed [A7] is dropped.
     */
    private List<MeldungVO> getPersonalizedList() {
        List<MeldungVO> result = new ArrayList<MeldungVO>();
        for (MeldungVO m : verkehrVO.getMeldungen()) {
            for (String key : m.getKeys()) {
                // The break stops a report with two selected keys from being added twice.
                if (selectedStreetsSet.contains(key)) {
                    result.add(m);
                    // add each report only once
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Initialize headline and reload button
     */
    private void initHeadline() {
        if (rootView == null) {
            return;
        }

        // The title is only set while attached, but the arrow listener is wired either way.
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Resources resources = activity.getResources();
            TextView title = (TextView) rootView.findViewById(R.id.staupilotTitle);
            title.setText(resources.getString(R.string.verkehr_staupilot_title));

        }
        ImageView arrow = (ImageView) rootView.findViewById(R.id.staupilotArrow);
        arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the arrow fades the content out and only then starts the reload.
                fadeOutAndReloadData();
            }
        });
    }

    /**
     * Shows the two mode buttons with this fragment as their listener; exactly one image shows
     * active, chosen by showPersonalized.
     */
    private void initPersonalizedView() {
        if (rootView == null) {
            return;
        }
        rootView.findViewById(R.id.fragment_verkehr_staupilot_rl_personalizedButtons).setVisibility(View.VISIBLE);

        ImageView meineStreckeView = (ImageView) rootView.findViewById(R.id.fragment_verkehr_staupilot_iv_meine_strecke);
        meineStreckeView.setOnClickListener(this);
        meineStreckeView.setImageResource(showPersonalized ? R.drawable.ic_verkehr_meine_strecke_active : R.drawable.ic_verkehr_meine_strecke_inactive);

        ImageView alleMeldungenView = (ImageView) rootView.findViewById(R.id.fragment_verkehr_staupilot_iv_alle_meldungen);
        alleMeldungenView.setOnClickListener(this);
        alleMeldungenView.setImageResource(showPersonalized ? R.drawable.ic_verkehr_alle_meldungen_inactive : R.drawable.ic_verkehr_alle_meldungen_active);
    }

    /**
     * Initialize repeater of StaumeldungenContent
     * 
     */
    final void initStaumeldungen() {

        // Rebuilds the report list from verkehrVO; it is called on load, reload, mode change and
        // after configuration.
        if (rootView == null) {
            return;
        }

        try {
            // The mode buttons appear only while a street is selected; the complete listener hides
            // them again when the set becomes empty.
            if (selectedStreetsSet.size() > 0) {
                initPersonalizedView();
            }

            List<MeldungVO> meldungen = (showPersonalized ? getPersonalizedList() : verkehrVO.getMeldungen());

            ViewGroup wrapper = (ViewGroup) rootView.findViewById(R.id.staupilotItemWrapper);

            // Old rows are removed so that a redraw replaces the list instead of appending to it.
            wrapper.removeAllViews();

            for (int i = 0; i < meldungen.size(); i++) {
                // Inflated without a parent, so layout params are set explicitly to full width and
                // wrap height.
                View staupilotItem = inflater.inflate(R.layout.verkehr_staupilot_item, null);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(0, 0, 0, 0); // set margins to zero
                staupilotItem.setLayoutParams(params);

                TextView title = (TextView) staupilotItem.findViewById(R.id.staupilotTitle);
                title.setText(meldungen.get(i).getHeadline());

                TextView content = (TextView) staupilotItem.findViewById(R.id.staupilotContent);
                content.setText(meldungen.get(i).getContent());

                // Icons
                ImageView typeIcon = (ImageView) staupilotItem.findViewById(R.id.typeIcon);
                // Icons are decoded from files in the "verkehr" folder; decodeFile yields null for
                // a missing or unreadable file, which leaves the image empty, and the XHIGH
                // density makes a bitmap scale as if drawn for xhdpi.
                Bitmap typeBitmap = BitmapFactory.decodeFile(FileLoader.getFile(getActivity(), "verkehr", meldungen.get(i).getTypeIcon()).getAbsolutePath());
                if (typeBitmap != null) {
                    typeBitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                }
                typeIcon.setImageBitmap(typeBitmap);

                ImageView streetIcon = (ImageView) staupilotItem.findViewById(R.id.streetIcon);
                Bitmap streetBitmap = BitmapFactory.decodeFile(FileLoader.getFile(getActivity(), "verkehr", meldungen.get(i).getStreetIcon()).getAbsolutePath());
                if (streetBitmap != null) {
                    streetBitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                }
                streetIcon.setImageBitmap(streetBitmap);

                // letzte Trennlinie entfernen
                if (i == meldungen.size() - 1) {
                    View trennlinieView = staupilotItem.findViewById(R.id.dottedLine);
                    if (trennlinieView != null) {
                        trennlinieView.setVisibility(View.GONE);
                    }

                }
                wrapper.addView(staupilotItem);
            }
            // With no reports a message is added; 5 dp becomes pixels rounded to nearest, e.g.
            // density 1.5 gives (int)(7.5 + 0.5) = 8 px.
            if (meldungen.size() == 0) {
                Resources res = getResources();
                float density = res.getDisplayMetrics().density;
                int padding = (int) (5 * density + 0.5f);

                LinearLayout wrap = new LinearLayout(getActivity());

                LinearLayout.LayoutParams wrap_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                wrap.setOrientation(LinearLayout.VERTICAL);
                wrap.setPadding(padding, padding, padding, padding);
                wrap.setLayoutParams(wrap_params);

                TextView noMeldungen = new VerdanaTextView(getActivity());

                // The message names the personal route when filtering, so an empty filtered list
                // is not mistaken for a quiet road network.
                String text = res.getString(showPersonalized ? R.string.verkehr_staupilot_no_reports_personalized_route : R.string.verkehr_staupilot_no_reports);
                noMeldungen.setTextColor(res.getColor(R.color.text_dark_grey));
                // getDimension already returns pixels, so the size is set in PX units to avoid
                // scaling it twice.
                noMeldungen.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size));
                noMeldungen.setText(text);
                wrap.addView(noMeldungen);

                wrapper.addView(wrap);
            }
        } catch (NullPointerException npe) {
            // Errors are only logged, so a failure mid-loop leaves the rows built so far on screen
            // instead of crashing the screen.
            Log.e(TAG, "NullPointerException: " + npe.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Unknown Exception: " + e.getMessage());

        }

    }

    private void initTiles() {
        if (rootView == null) {
            return;
        }
        // tiles
        trafficTileGridViewWrapper = (RelativeLayout) rootView.findViewById(R.id.staupilotVerkehrKachelWrapper);

        if (trafficTileGridView != null) {
            trafficTileGridView.cancelRefreshTask();
            trafficTileGridViewWrapper.removeView(trafficTileGridView);
        }
        trafficTileGridView = new TrafficTileGridView(getActivity());
        trafficTileGridView.refreshTiles();
        trafficTileGridViewWrapper.addView(trafficTileGridView);
    }

    /**
     * Load data via network
     * 
     */
    private void initData() {
        // Each call creates a new task with new callbacks; results come back through
        // updateGuiForData or onFailed.
        new AsyncDownloadTask<>(getActivity(), new DownloadFilesTaskCallbacks()).execute(new Void[0]);
    }

    /**
     * Fade out animation and notify UI if complete
     */
    private void fadeOutAndReloadData() {

        // create listener, reload data if fadeOut is finished
        SimpleAnimationListener fadeOutListener = new SimpleAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Kept invisible after the fade so the emptied list is not visible until
                // finishReload fades it back in.
                if (globalContainer != null) {
                    globalContainer.setVisibility(View.INVISIBLE);
                }
                reloadData();
            }
        };

        // start fade out
        AnimationUtil.fadeOutContent(getActivity(), globalContainer, fadeOutListener);
    }

    /**
     * The banner frame is optional in the layout; it is loaded here and made visible later by
     * showBanners.
     */
    protected void loadBanners() {
        if (rootView == null) {
            return;
        }
        BannerFrameView banner1 = (BannerFrameView) rootView.findViewById(R.id.banner_frame_view1);
        if (banner1 != null) {
            banner1.setAdvertisementCategory(R.string.ad_jam_pilot);
            banner1.load(getActivity(), false);
        }
    }

    protected void showBanners() {
        // Also checks isAdded because this runs from a delayed Handler post that can fire after
        // detach.
        if (rootView == null || !isAdded()) {
            return;
        }
        BannerFrameView banner1 = (BannerFrameView) rootView.findViewById(R.id.banner_frame_view1);
        if (banner1 != null) {
            banner1.updateAutomaticVisibility(true);
        }
    }

    /**
     * Reload data and start reload animation
     */
    private void reloadData() {
        if (rootView == null) {
            return;
        }
        Log.d("RELOAD", "reloading");
        // Sends the next data arrival to finishReload instead of updateGui; nothing in this class
        // sets it back, so later downloads, including those from onStart, also go that way.
        isReloadingData = true;

        // grab wrapper
        ViewGroup wrapper = (ViewGroup) rootView.findViewById(R.id.staupilotItemWrapper);
        if (wrapper != null) {
            wrapper.removeAllViews();
        }

        // load and start animation
        ImageView arrow = (ImageView) rootView.findViewById(R.id.staupilotArrow);

        // The arrow spins while loading; finishReload clears the animation.
        Animation rotationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360);

        arrow.startAnimation(rotationAnimation);

        initData();
    }

    /** Stop reload animation and fade in */
    private void finishReload() {
        // Rebuilds the list, stops the arrow and fades the container in with no loading view to
        // swap out.
        if (rootView == null) {
            return;
        }

        ImageView arrow = (ImageView) rootView.findViewById(R.id.staupilotArrow);
        initStaumeldungen();
        arrow.setAnimation(null);

        // starte fade-in
        startContentAnimation(globalContainer, null);
    }

    private HelpManager initHelpManager() {
        // Old help screens are cleared before a manager is built from the TRAFFIC_JAM help
        // category and the fragment arguments.
        clearHelp();
        HelpScreenCategoryVO helpScreenCategory = new HelpDAO(getActivity()).loadHelpScreenCategoryFromJson(HelpConfiguration.EHelpCategory.TRAFFIC_JAM);

        return new HelpManager(getActivity(), getArguments(), helpScreenCategory);
    }

    private void clearHelp() {
        if (helpManager != null) {
            helpManager.clearHelpScreens();
        }
    }

    private void updateGui() {
        // Hidden first so that an early return without data leaves no stale content showing.
        globalContainer.setVisibility(View.INVISIBLE);
        if (streetsVO == null || verkehrVO == null) {
            return;
        }
        // Order matters: content and traffic light are drawn and banners loaded before the content
        // animation, whose end continues in onFinishedContentAnimation.
        init();
        updateStauampel();
        loadBanners();
        startContentAnimation(globalContainer, loadView);

    }

    /**
     * Show the traffic light matching the current jam status, hide it if traffic lights are disabled
     */
    private void updateStauampel() {
        ImageView stauampel = (ImageView) rootView.findViewById(R.id.stauampel);
        ITargetHandler targetHandler = getTargetHandler();
        // The light is shown only when the target handler enables traffic lights; otherwise the
        // view, when present, is hidden.
        if (targetHandler != null && targetHandler.isTrafficLightsEnabled()) {
            if (verkehrVO == null || rootView == null) {
                return;
            }
            String status = verkehrVO.getStauampel().getStatus();
            Resources res = getActivity().getResources();
            // Green is the default, so an unknown status still shows a light.
            Drawable drawable = res.getDrawable(R.drawable.ic_green_enabled_title);
            if (status.equals(AMPEL_GREEN)) {
                drawable = res.getDrawable(R.drawable.ic_green_enabled_title);
            } else if (status.equals(AMPEL_YELLOW)) {
                drawable = res.getDrawable(R.drawable.ic_orange_enabled_title);
            } else if (status.equals(AMPEL_RED)) {
                drawable = res.getDrawable(R.drawable.ic_red_enabled_title);
            }
            stauampel.setImageDrawable(drawable);
            stauampel.setVisibility(View.VISIBLE);
            return;
        }
        if (stauampel != null) {
            stauampel.setVisibility(View.GONE);
        }
    }

    /**
     * Handles loaded data async
     * 
     * 
     */
    private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, VerkehrVO> {

        @Override
        public void updateGuiForData(VerkehrVO v) {
            // The result may arrive after the fragment was detached, when views and resources must
            // not be touched.
            if (!isAdded()) {
                return;
            }

            // streetsVO is checked as well because the street list is loaded in the same step;
            // without both there is nothing to draw.
            if (v == null || streetsVO == null) {
                displayErrorPage();
                return;
            }

            verkehrVO = v;
            // Picks the first-load path or the reload path set by reloadData.
            if (!isReloadingData) {
                updateGui();
            } else {
                finishReload();
            }
        }

        @Override
        public String getProgressText() {
            // No progress text is supplied.
            return null;
        }

        @Override
        public VerkehrVO loadDataInBackground(boolean refresh, Void... params) {

            // Streets are loaded before traffic data and stored directly in the field; only the
            // street DAO gets the refresh flag.
            StreetsDAO streetDAO = new StreetsDAO(getActivity(), isTablet, refresh);
            streetsVO = streetDAO.getData();

            VerkehrDAO verkehrDAO = new VerkehrDAO(getActivity(), isTablet);
            return verkehrDAO.getData();
        }

        @Override
        public void onFailed() {
            // A failed download shows the same error page as missing data.
            displayErrorPage();
        }

    }

    @Override
    protected void onFinishedContentAnimation() {
        // Runs once the content fade-in ends: it hides the loader, reveals the wrappers and option
        // view, shows help, then builds the sidebar or tiles and finally the banners.
        super.onFinishedContentAnimation();

        if (!isAdded()) {
            return;
        }

        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }

        if (trafficTileGridViewWrapper != null) {
            trafficTileGridViewWrapper.setVisibility(View.VISIBLE);
        }

        if (headlineWrapper != null) {
            headlineWrapper.setVisibility(View.VISIBLE);
        }

        // The personalized wrapper is revealed only in "my route" mode.
        if (personalizedWrapper != null && showPersonalized) {
            personalizedWrapper.setVisibility(View.VISIBLE);
        }

        // init options menu
        if (showConfigMenu()) {
            if (mOptionView != null) {
                mOptionView.showOptionView();
            }
        }
        // The help overlay is shown only once content is visible.
        helpManager.showOverlay();

        // Tablet landscape shows a sidebar with five boxes; every other case shows the tile grid.
        if (getActivity().getResources().getBoolean(R.bool.isTablet) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rootView == null) {
                return;
            }
            LinearLayout sidebarWrapper = (LinearLayout) rootView.findViewById(R.id.secondContentWrapper);
            if (sidebarWrapper != null) {
                sidebarWrapper.setVisibility(View.VISIBLE);
                // Emptied before building so that repeated animations do not add a second sidebar.
                sidebarWrapper.removeAllViews();
                VerkehrsSidebarView.createSidebar(sidebarWrapper, getActivity(), this, true, new VerkehrsSidebarView.Boxes[] {
                        VerkehrsSidebarView.Boxes.STAUCAMS,
                        VerkehrsSidebarView.Boxes.BLITZER,
                        VerkehrsSidebarView.Boxes.PARKHAEUSER,
                        VerkehrsSidebarView.Boxes.SCHULAUSFAELLE,
                        VerkehrsSidebarView.Boxes.FLUGPLAN
                });
            }
        } else {
            // init kachel view
            initTiles();
        }

        // Banners appear 200 ms later; showBanners checks isAdded again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showBanners();
            }
        }, 200);

    }

    // *** CONFIGURATION VIEW ****** //

    private View configView;

    /**
     * Toggles the tapped street's key in the shared set and redraws its icon; the toggle must come
     * first because loadStreetIcon picks the image by set membership. Nothing is saved until the
     * complete button.
     */
    final View.OnClickListener mGlobal_OnClickConfigureStreetsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof StreetVO) {
                StreetVO streetVO = (StreetVO) v.getTag();
                if (selectedStreetsSet.contains(streetVO.getKey())) {
                    selectedStreetsSet.remove(streetVO.getKey());
                } else {
                    selectedStreetsSet.add(streetVO.getKey());
                }
                Bitmap bmp = loadStreetIcon(streetVO);
                ((ImageView) v).setImageBitmap(bmp);
            }
        }
    };

    /**
     * Stores the selected streets in both configurations, syncs notification settings, updates the
     * mode, redraws list and tiles, then reopens the settings after 150 ms.
     */
    final OnClickListener mGlobal_OnClickConfigureCompleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // save streets to configuration
            staupilotConfiguration.setStreets(selectedStreetsSet);
            // The same set instance is passed to both configurations.
            staupilotConfiguration.store();

            // save streets to notification configuration
            NotificationConfiguration config = new NotificationConfiguration(); // temporary, not
                                                                                // to use class
                                                                                // member
            config.setTrafficNotificationObservedRoads(selectedStreetsSet);
            config.store();
            // get synced with system
            new UpdateNotificationSettingsTask.UpdateNotificationSettingsTaskBuilder(getActivity()).loadFromConfiguration().setTrafficNotificationObservedRoads(config.getTrafficNotificationObservedRoads()).execute();

            // Any selection switches to "my route"; an empty one returns to all reports and hides
            // the mode buttons.
            if (selectedStreetsSet.size() > 0) {
                showPersonalized = true;
            } else {
                showPersonalized = false;

                if (rootView == null) {
                    // Without a view, it returns here before the list, tiles and settings are
                    // refreshed.
                    return;
                }
                rootView.findViewById(R.id.fragment_verkehr_staupilot_rl_personalizedButtons).setVisibility(View.GONE);
            }
            initStaumeldungen();
            if (trafficTileGridView != null) {
                trafficTileGridView.refreshTiles();
            }
            // init settings again
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A plain view given the options button id stands in for a real click; the
                    // cast requires the host to be MainActivity.
                    View menuOption = new View(getActivity()); // fake button ...
                    menuOption.setId(R.id.radioButtonOptions);
                    ((MainActivity) getActivity()).onClick(menuOption);
                }
            }, 150);
        }
    };

    @Override
    public View getConfigurationView() throws ViewNotReadyException {

        // A fresh view is inflated on every call, with one image per street.
        configView = inflater.inflate(R.layout.layout_staupilot_config, null);
        View completeButton = configView.findViewById(R.id.tv_staupilot_config_complete);
        RowLayout streetsLayout = (RowLayout) configView.findViewById(R.id.rl_staupilot_config_streets);
        streetsLayout.removeAllViews();

        final EasySwitcher switcher = ((EasySwitcher) configView.findViewById(R.id.es_benachrichtigungen_staumeldungen));
        // The switch starts from the stored report-notification setting.
        switcher.setIsEnabled(notificationConfiguration.getStaumeldungen());
        switcher.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The switch is toggled first and its new state read back; unlike the streets,
                // this is stored at once.
                switcher.pushButton();
                // save notification configuration
                notificationConfiguration.setStaumeldungen(switcher.isEnabled());
                notificationConfiguration.store();

            }
        });

        // Thrown after the switch is wired but before any street is added, so callers get no view
        // until the street list has loaded.
        if (streetsVO == null || streetsVO.isEmpty()) {
            throw new ViewNotReadyException();
        }
        for (StreetVO s : streetsVO) {
            ImageView streetImage = new ImageView(getActivity());
            Bitmap streetIconBitmap = loadStreetIcon(s);

            streetImage.setImageBitmap(streetIconBitmap);
            // The tag is the StreetVO that mGlobal_OnClickConfigureStreetsListener reads back.
            streetImage.setTag(s);

            connectClickListener(streetImage, mGlobal_OnClickConfigureStreetsListener);
            streetsLayout.addView(streetImage);
        }

        connectClickListener(completeButton, mGlobal_OnClickConfigureCompleteListener);
        GlobalTracker.gaTrackEvent(getActivity(),
                R.string.ga_category_settings,
                R.string.ga_action_settings_traffic_pilot);
        // The extra tracking event is only sent when the config menu is not already showing.
        if (!mShowConfigMenu) {
            GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_jam_pilot);
        }
        return configView;
    }

    // *** HELPERS ****** //

    protected Bitmap loadStreetIcon(StreetVO streetVO) {
        // Shows the active image for selected streets and the inactive one otherwise; the HIGH
        // density scales these icons differently from the XHIGH report icons.
        String icon = selectedStreetsSet.contains(streetVO.getKey()) ? streetVO.getActiveImage() : streetVO.getInactiveImage();
        File f = FileLoader.getFile(getActivity(), streetVO.getImageFolder(), icon);
        Log.d("TEST", ">" + f.getAbsolutePath());
        String path = f.getAbsolutePath();
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            bmp.setDensity(DisplayMetrics.DENSITY_HIGH);
        }
        return bmp;
    }

    // *** SET OVERRIDES ****** //

    IMenuOptionView mOptionView = null;
    @Override
    public void setOptionView(IMenuOptionView menuOptionView) {
        // Kept so onFinishedContentAnimation can show the option view.
        mOptionView = menuOptionView;
    }

    @Override
    public boolean isOptionIconVisible() {
        // The options icon is shown on this screen in every case.
        return true;
    }

    // *** GLOBAL VIEW HOOKS ****** //
    private View globalContainer = null;
    /**
     * Loading screen passed to the first content animation and hidden once it finishes.
     */
    private View loadView = null;

    // *** MEMBERS ****** //
    private LayoutInflater inflater;

    private RelativeLayout headlineWrapper;
    private RelativeLayout trafficTileGridViewWrapper;
    private RelativeLayout personalizedWrapper;

    private boolean isTablet;
    /**
     * Chooses between updateGui and finishReload when data arrives.
     */
    private boolean isReloadingData;

    /**
     * Written by the background load; both updateGui and getConfigurationView need it.
     */
    private StreetsVO streetsVO;
    private VerkehrVO verkehrVO;

    private HelpManager helpManager;

    /**
     * True filters the list to selected streets; set in onCreate, by the mode buttons and by the
     * complete listener.
     */
    boolean showPersonalized = false;
    /**
     * Replaced in onCreate by the stored streets; shared by the list filter, the icon choice and
     * the configuration listeners.
     */
    Set<String> selectedStreetsSet = new TreeSet<String>();
    private NotificationConfiguration notificationConfiguration;
    StaupilotConfiguration staupilotConfiguration;

    @Override
    public void updateGuiAfterConfigChange() {
    }

    @Override
    public void configurationViewCloseNotification() {
        // Closing the configuration view turns the config menu flag off.
        setShowConfigMenu(false);
    }

    /**
     * Set in onCreateView and nulled in onDestroyView; the null checks across the class rely on
     * this.
     */
    View rootView;

}
