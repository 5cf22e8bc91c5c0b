/*
 * Shows a horoscope screen that downloads one horoscope per request, selected by a zodiac sign and
 * a horoscope type, and arranges the result in phone, tablet and tablet-landscape layouts. The
 * flow starts when onStart calls refreshData. refreshData hands the shared currentHoroscopeInfo to
 * an AsyncDownloadTask, whose DownloadFilesTaskCallbacks fill a HoroskopContent in the background;
 * updateGuiForData then stores it in data and calls updateGUI. updateGUI positions the boxes,
 * fills the texts, rating, image, breadcrumbs and social media, and finally slides the content in.
 * The click listeners replace currentHoroscopeInfo and call fadeOutAndRefreshData, which repeats
 * the load. A separate configuration view lets the user pick a default zodiac that is stored
 * through HoroskopConfiguration and applied by updateGuiAfterConfigChange.
 */
package de.valbenix.radioapp.fragments.horoskop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.configuration.HelpConfiguration;
import de.valbenix.radioapp.configuration.HoroskopConfiguration;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.IMenuOptionView;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.fragments.horoskop.data.TagesHoroskopDownloadContentTask;
import de.valbenix.radioapp.help.HelpManager;
import de.valbenix.radioapp.help.model.HelpScreenCategoryVO;
import de.valbenix.radioapp.help.model.dao.HelpDAO;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.horoskop.HoroskopVO;
import de.valbenix.radioapp.model.horoskop.dao.HoroskopDAO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.StyleableWebView;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

/**
 * Retained fragment (setRetainInstance in onCreate) that also provides a configuration view for
 * choosing the default zodiac, which is why it implements ISupportsConfigurationView.
 */
public class HoroskopFragment extends BaseTypefacedFragment implements ISupportsConfigurationView {
    private static final String TAG = "HoroskopFragment";

    /**
     * Set in onAttach and cleared in onDetach; translateZodiac, translateHoroscopType,
     * createWeitereHeadingText and updateConfigGui read strings and resources through it, so they
     * only work while the fragment is attached.
     */
    private Activity context;
    private View view;
    private LayoutInflater inflater;
    private HelpManager m_helpManager;
    private BannerFrameView bannerFrameView;
    private MenuFragment menu;
    /**
     * True when the arguments carry CALL_CREATE_FRAGMENT_FROM_BREADCRUMBS; in that case onCreate
     * does not fall back to the stored default zodiac, so the screen can open without a sign.
     */
    private boolean calledFromBreadcrumbs;
    /**
     * The content wrapper starts INVISIBLE and is revealed by initializeSlideInContentAnimation;
     * loadView is the loading screen shown by refreshData while a download runs.
     */
    private View contentContainer;
    private View loadView;
    private View globalWrapper;

    /**
     * Filled by component.inject in injectFragment and set on the content web view when the
     * horoscope text has to be shown as HTML.
     */
    @Inject
    protected WebViewClient webViewClient;

	@Override
	protected void injectFragment(ActivityComponent component) {
		super.injectFragment(component);
		component.inject(this);
	}

    /**
     * Shortcut that resolves viewID inside the fragment's inflated root view, so it may only be
     * used after onCreateView.
     */
    protected void setViewVisible(int viewID, boolean isVisible) {
        setViewVisible(view, viewID, isVisible);
    }

    /**
     * Keeps the activity in context for the string lookups used while building the screen.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.context = getActivity();
    }

    /**
     * Clearing context here means any callback that arrives after detach must not reach the
     * translate methods.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        this.context = null;
    }

    /**
     * Menu option (gear) view supplied by setOptionView; it is shown after the content animation
     * and hidden when the configuration is completed.
     */
    IMenuOptionView mOptionView = null;
    /**
     * isTablet comes from the R.bool.isTablet resource, isTabletLand from isTabletLandscape();
     * both are set in onCreateView and choose between the landscape and the default layout path.
     */
    private boolean isTablet = false;
    private boolean isTabletLand = false;
    /**
     * CSS text loaded in the background task and later passed to the web view together with HTML
     * content.
     */
    private String cssStyle;

    /**
     * Immutable request key: a zodiac (null means no sign chosen) and a horoscope type. Code that
     * changes the selection creates a new instance rather than editing the fields.
     */
    private class HoroscopeInfo {
        public Zodiacs Zodiac;
        public HoroscopeTypes HoroscopeType;

        public HoroscopeInfo(Zodiacs newZodiac, HoroscopeTypes horoscopeType ) {
            Zodiac = newZodiac;
            HoroscopeType = horoscopeType;
        }
    }

    /**
     * Result of one download: text, image URI and decoded bitmap, trend rating, section texts,
     * social media data, plus the HoroscopeInfo it was loaded for.
     */
    private class HoroskopContent {
        public String contentText = "";
        public Uri contentImageUri;
        public Bitmap img;
        public int astroTrend = 0;
        public HoroscopeInfo info = null;
        public String sectionHeadline = null;
        public String sectionSubline = null;
        public SocialMediaVO social;
        public String section = "";
    }

    /**
     * Replaced in updateGuiAfterConfigChange so the default zodiac is read again after the
     * configuration was stored.
     */
    private HoroskopConfiguration mConfig;
    /**
     * Zodiac tag currently highlighted in the configuration view; null means no default is
     * selected. It is written to mConfig only when the complete button is pressed.
     */
    private String selectedConfigZodiac = "";
    /**
     * Toggles the default-zodiac choice in the configuration view from the tag of the tapped view.
     */
    final View.OnClickListener mGlobal_OnClickConfigureDefaultZodiacListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String selectedZodiacTag = v.getTag().toString();

            // Case-insensitive toggle: tapping the already selected tag (e.g. "leo" after "LEO")
            // clears the choice to null, tapping another tag selects it.
            selectedConfigZodiac = selectedZodiacTag.equalsIgnoreCase(selectedConfigZodiac) ? null : selectedZodiacTag;

            updateShowConfigMenu();
            updateConfigGui();
        }
    };

    /**
     * Type tag of the displayed horoscope, set in updateGuiTabletLandscape and used by its
     * headline request.
     */
    private String horoscopeTag = "";
    /**
     * Current selection, shared between the click listeners, refreshData and
     * updateGuiAfterConfigChange; it may be null until refreshData applies its fallback.
     */
    private HoroscopeInfo currentHoroscopeInfo;
    /**
     * Last downloaded content; updateGUI and the helpers it calls read all display values from
     * here and not from currentHoroscopeInfo.
     */
    private HoroskopContent data = null;

    /**
     * Zodiac icon click: keeps the current type, switches to the zodiac in the view's tag and
     * reloads.
     */
    final View.OnClickListener mGlobal_OnClickSelectZodiacListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Brings the show-config flag in line with whether the option view is still open
            // before the content is reloaded.
            updateShowConfigMenu();

            String selectedZodiac = v.getTag().toString();

            // A fresh HoroscopeInfo keeps the object already handed to a running download
            // unchanged.
            currentHoroscopeInfo = new HoroscopeInfo(Zodiacs.fromString(selectedZodiac), currentHoroscopeInfo.HoroscopeType);

            fadeOutAndRefreshData();
        }

    };

    /**
     * Type click on the "other horoscopes" entries: the tag, set in
     * updateWeitereHoroskopeBoxContent, is turned back into a HoroscopeTypes value and combined
     * with the current zodiac.
     */
    final View.OnClickListener mGlobal_OnClickSelectHoroscopeTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateShowConfigMenu();

            try {
                String selectedHoroscopeType = v.getTag().toString();
                // If the tag or the current info is missing, the exception is only logged and the
                // previous selection is reloaded unchanged.
                currentHoroscopeInfo = new HoroscopeInfo(currentHoroscopeInfo.Zodiac, HoroscopeTypes.fromString(selectedHoroscopeType));
            } catch (NullPointerException ex) {
                Log.e(TAG, "NullPointerException: " + ex.getMessage());
            } catch (Exception ex) {
                Log.e(TAG, "Unknown Exception: " + ex.getMessage());
            }

            fadeOutAndRefreshData();
        }

    };

    /**
     * Builds the initial selection from the arguments before any view exists; without arguments
     * currentHoroscopeInfo stays null and refreshData supplies the fallback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mConfig = new HoroskopConfiguration();
        String predefinedZodiac = mConfig.getDefaultZodiac();

        Bundle bundle = this.getArguments();

        this.calledFromBreadcrumbs = false;

        if (bundle != null) {
            this.calledFromBreadcrumbs = bundle.getBoolean("CALL_CREATE_FRAGMENT_FROM_BREADCRUMBS");

            // An empty TYPE argument means the day horoscope.
            HoroscopeTypes horoscopeType = !"".equals(bundle.getString("TYPE")) ? HoroscopeTypes.fromString(bundle.getString("TYPE")) : HoroscopeTypes.DAY;
            Zodiacs zodiac = null;

            // An explicit ZODIAC argument wins; otherwise the stored default is used unless the
            // screen was opened from the breadcrumbs, and otherwise the zodiac stays null.
            if(!"".equals(bundle.getString("ZODIAC"))) {
                zodiac = Zodiacs.fromString(bundle.getString("ZODIAC"));
            } else if (predefinedZodiac != null && !calledFromBreadcrumbs) {
                zodiac = Zodiacs.fromString(predefinedZodiac);
            }

            currentHoroscopeInfo = new HoroscopeInfo(zodiac, horoscopeType);
        }
        // Retaining the instance keeps the selection and the downloaded data across activity
        // recreation.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Each start triggers a new download for the current selection.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshData();
    }

    /**
     * Inflates the layout, reads the device flags, caches the boxes that are later repositioned,
     * sets the initial breadcrumb and wires the zodiac and type click listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_horoskop_main, null);
        this.inflater = inflater;

        m_helpManager = initHelpManager();

        // The tablet flags must be known before the type buttons are collected below, because only
        // the landscape layout uses them.
        isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        isTabletLand = isTabletLandscape();

        // The advertisement box starts hidden; updateContentViews decides its visibility later.
        setViewVisible(R.id.layout_horoskop_advertisement, false);

        getViews("textViewHoroskopSelectZodiac", 12);
        getViews("textViewHoroskopConfigureZodiac", 12);
        ArrayList<View> weitereTextViews = getViews("textViewHoroskopWeitere", 4);
        ArrayList<View> weitereButtons = new ArrayList<>();
        // The type buttons are collected only in tablet landscape; elsewhere the list stays empty
        // and connecting listeners to it does nothing.
        if (isTabletLand) {
            weitereButtons = getViews("btnHoroskopWeitere", 4);
        }

        loadView = view.findViewById(R.id.fragment_horoscope_loadingScreen);
        contentContainer = view.findViewById(R.id.layout_fragment_horoskop_global_wrapper);
        // Content stays hidden until data arrives and the slide-in animation runs.
        contentContainer.setVisibility(View.INVISIBLE);

        // scroll to top once the layout is done
        final ScrollView scrollView = (ScrollView)view.findViewById(R.id.layout_fragment_horoskop);
        globalWrapper = scrollView;
        // One-shot listener: after the first layout pass the scroll view jumps to the top and then
        // removes itself, so later layouts do not reset the scroll position.
        if (scrollView.getViewTreeObserver().isAlive()) {
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    removeOnGlobalLayoutListener(scrollView, this);
                }
            });
        }

        vAdvertisement = view.findViewById(R.id.layout_horoskop_advertisement);
        vWeitereHoroskope = view.findViewById(R.id.layout_horoskop_weitere);
        vSelectZodiac = view.findViewById(R.id.layout_horoskop_sternzeichen_waehlen);

        // Cast to MainActivity, so the fragment expects to be hosted by that activity; the
        // breadcrumb starts with the astro label and is replaced in updateBreadCrumbs once data is
        // shown.
        this.menu = ((MainActivity) getActivity()).getMenu();
        if (menu != null) {
            menu.clearBreadCrumb();
            menu.addItemToBreadCrumb(R.string.breadcrumb_label_astro);
            menu.showBreadCrumb();
        }

        tvHoroskopWeitereHeading = (TextView)view.findViewById(R.id.textViewHoroskopWeitereHeading);

        // The twelve zodiac views found by the "horoscopeSelectZodiac" prefix carry their zodiac
        // name as tag, which the select listener reads.
        connectClickListener(getViews("horoscopeSelectZodiac", 12), mGlobal_OnClickSelectZodiacListener);
        connectClickListener(weitereTextViews, mGlobal_OnClickSelectHoroscopeTypeListener);
        connectClickListener(weitereButtons, mGlobal_OnClickSelectHoroscopeTypeListener);

        return view;
    }

    /**
     * Removes help screens created by the HelpManager together with the views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearHelp();
    }

    /**
     * Collects the views named prefix plus a number from the fragment's root view, for example 4
     * views for "textViewHoroskopWeitere".
     */
    private ArrayList<View> getViews(String prefix, int amount) {
        return getViews(view, prefix, amount);
    }

    /**
     * Shows the loading screen, makes sure there is a selection and starts the background
     * download; the result arrives in DownloadFilesTaskCallbacks.
     */
    private void refreshData() {
        // first start with empty VIEW
        if (contentContainer != null) {
            contentContainer.setVisibility(View.INVISIBLE);
        }
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }

        // Fallback for Horoscope Zodiac
        if (currentHoroscopeInfo == null) {
            String defaultZodiac = mConfig.getDefaultZodiac();
            Zodiacs zodiac = null;

            if (defaultZodiac != null) {
                zodiac = Zodiacs.fromString(defaultZodiac);
            }
            currentHoroscopeInfo = new HoroscopeInfo(zodiac, HoroscopeTypes.DAY);

        }

        // The task receives the live currentHoroscopeInfo object, and loadDataInBackground stores
        // that same instance in data.info. The zodiac and type click handlers replace
        // currentHoroscopeInfo with a new instance, so data.info keeps what was loaded.
        new AsyncDownloadTask<>(getActivity(), new DownloadFilesTaskCallbacks()).execute(currentHoroscopeInfo);
    }

    /**
     * Maps the displayed type to an advertisement category and a tracking screen, preloads the
     * back-navigation ad, sends the tracking calls and loads the banner.
     */
    private void updateAdvertisementAndTracking() {
        if (currentHoroscopeInfo == null || currentHoroscopeInfo.HoroscopeType == null) {
            return;
        }

        int advertisementCategory;
        int eventCategory;

        switch (currentHoroscopeInfo.HoroscopeType) {
            case DAY:
                advertisementCategory = R.string.ad_horoskop_heute;
                eventCategory = R.string.ga_screen_horoscope_day;
                break;
            case WEEK:
                advertisementCategory = R.string.ad_horoskop_woche;
                eventCategory = R.string.ga_screen_horoscope_week;
                break;
            case MONTH:
                advertisementCategory = R.string.ad_horoskop_monat;
                eventCategory = R.string.ga_screen_horoscope_month;
                break;
            case YEAR:
                advertisementCategory = R.string.ad_horoskop_jahr;
                eventCategory = R.string.ga_screen_horoscope_year;
                break;
            case EROTIC:
                advertisementCategory = R.string.ad_horoskop_erotik;
                eventCategory = R.string.ga_screen_horoscope_erotic;
                break;
            // Any other type leaves both ids at 0, which is still passed on to the ad and tracking
            // calls below.
            default:
                advertisementCategory = 0;
                eventCategory = 0;
        }

        // The ad is preloaded for the category of the type being shown, so each type change picks
        // a new category.
        AdController.getInstance().preloadBackNavigationAd(getActivity(), advertisementCategory);
        GlobalTracker.gaTrackScreen(getActivity(), eventCategory);
        GlobalTracker.szmTrackEvent(getActivity(), eventCategory);

        // Werbebild
        bannerFrameView = (BannerFrameView) view.findViewById(R.id.banner_frame_view1);
        // The banner is loaded with the same category as the preloaded ad.
        if (bannerFrameView != null) {
            bannerFrameView.setAdvertisementCategory(advertisementCategory);
            bannerFrameView.load(context, false);
        }
    }

    /**
     * Null-safe: a layout without the given id is skipped instead of failing.
     */
    @Override
    protected void setViewText(View v, int viewId, String text) {
        TextView tv = (TextView)v.findViewById(viewId);
        if(tv != null) {
            tv.setText(text);
        }
    }

    /**
     * Renders data; every branch below assumes data.info is set, which the background task
     * guarantees for each result it returns.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void updateGUI() {
        // Without data (nothing loaded yet) nothing is drawn and the loading screen stays.
        if (data == null) {
            return;
        }

        // Track event for werbestatistik
        updateAdvertisementAndTracking();

        // DEFAULT renderer, scroll to top
        ScrollView scroll = (ScrollView)view.findViewById(R.id.layout_fragment_horoskop);
        // New content always starts at the top of the scroll view.
        scroll.fullScroll(ScrollView.FOCUS_UP);

        boolean hasZodiac = data.info.Zodiac != null;
        // A missing zodiac puts the screen into its reset state, where the user first has to
        // choose a sign.
        boolean reset = !hasZodiac;
        boolean isDayHoroscope = data.info.HoroscopeType == HoroscopeTypes.DAY;

        // Tablet landscape uses its own arrangement; all other devices use the RelativeLayout
        // ordering in updateGuiDefault.
        if (isTabletLand) {
            updateGuiTabletLandscape(reset, isDayHoroscope);
        } else {
            updateGuiDefault(hasZodiac, reset, isDayHoroscope);
        }

        updateWeitereHoroskopeBoxContent(hasZodiac);
        updateContentViews(hasZodiac, isDayHoroscope);
        updateBreadCrumbs(hasZodiac);

        // update selected ZODIAC (ICON)
        if (hasZodiac) {
            updateSelectedZodiacButton(view, data.info.Zodiac);
        }

        initSocialMedia(data);

        // Show content with an animation
        initializeSlideInContentAnimation();
    }

    /**
     * Cached in onCreateView; these three boxes are the ones reordered inside the RelativeLayout.
     */
    private View vAdvertisement;
    private View vWeitereHoroskope;
    private View vSelectZodiac;

    /**
     * Rebuilds the vertical order of the boxes from scratch, so the old below-rules are removed
     * first; otherwise two rules from different states could stack.
     */
    private void updateGuiDefault(boolean hasZodiac, boolean reset, boolean isDayHoroscope) {
        // reset view positioning
        removeViewPositioning(vAdvertisement);
        removeViewPositioning(vWeitereHoroskope);
        removeViewPositioning(vSelectZodiac);

        // anordnen der Views
        if (reset) {
            // zuerst horoskop wählen button
            positionViewBelowOf(vWeitereHoroskope, R.id.layout_horoskop_sternzeichen_waehlen);

            // Reset order: content, then zodiac selection, then the other horoscopes.
            positionViewBelowOf(vSelectZodiac, R.id.layout_horoskop_content);

        } else {
            // Sternzeichenbild, Content und  Horoskopauswahl
            positionViewBelowOf(vSelectZodiac, R.id.layout_horoskop_weitere);

            // Positionierung für Werbung
            if (isDayHoroscope) {
                // Day horoscope with a zodiac: content, advertisement, other horoscopes, zodiac
                // selection; other types skip the advertisement slot.
                positionViewBelowOf(vAdvertisement, R.id.layout_horoskop_content);
                positionViewBelowOf(vWeitereHoroskope, R.id.layout_horoskop_advertisement);
            } else {
                positionViewBelowOf(vWeitereHoroskope, R.id.layout_horoskop_content);
            }
        }

        setViewVisible(R.id.textViewHoroskopWeitereHeading, hasZodiac);
    }

    /**
     * Tablet-landscape arrangement; for the day type it shows all twelve day horoscopes at once
     * instead of a single content block.
     */
    private void updateGuiTabletLandscape(boolean reset, boolean isDayHoroscope) {
        if (isDayHoroscope) {
            // Each of the twelve containers carries its zodiac as tag, which is passed as prefix
            // to its own loading task.
            for (View zodiacButton :  getViews("fl_horoskop_", 12)) {
                String prefix = zodiacButton.getTag().toString();

                ViewGroup loadingLayout = (ViewGroup)zodiacButton;
                loadingLayout.removeAllViews();
                // The container is emptied first so a repeated call does not stack old and new
                // content.
                new TagesHoroskopDownloadContentTask(getActivity(), loadingLayout, inflater, R.layout.layout_tageshoroskop, prefix, true);
            }
            setViewVisible(R.id.layout_horoskop_content, false);
            setViewVisible(R.id.layout_horoskop_content_day, true);
        } else {
            setViewVisible(R.id.layout_horoskop_content, true);
            setViewVisible(R.id.layout_horoskop_content_day, false);
        }

        // The teaser image is set only when the download produced a bitmap; otherwise the previous
        // image stays.
        if (data.img != null) {
            ImageView iv = (ImageView)this.view.findViewById(R.id.horoskop_teaser_image);
            iv.setImageBitmap(data.img);
        }

        // The zodiac selection box is hidden for the day type, where all signs are already shown.
        setViewVisible(R.id.layout_horoskop_sternzeichen_waehlen, !isDayHoroscope);
        // translateZodiac is only evaluated when a zodiac is set; the switch inside it needs a
        // non-null value.
        setViewText(this.view, R.id.textViewHoroskopWeitereHeading, reset ?
                getString(R.string.horoskop_horoskop_waehlen) :
                getString(R.string.horoskop_heading_weiterehoroskope_landscape, translateZodiac(data.info.Zodiac)));
        setViewText(this.view, R.id.textViewHoroskopHeadingSelectZodiac, reset ?
                getString(R.string.horoskop_heading_sternzeichen_waehlen) :
                getString(R.string.horoskop_heading_anderes_sternzeichen));

        // Kept for the headline request below, which runs after this method has returned.
        if (data.info.HoroscopeType != null) {
            horoscopeTag = data.info.HoroscopeType.getTag();
        }
        // Reset places the other horoscopes below the zodiac selection; with a zodiac and a
        // non-day type the selection goes below the other horoscopes.
        if (reset) {
            positionViewBelowOf(vWeitereHoroskope, R.id.layout_horoskop_sternzeichen_waehlen);
            removeViewPositioning(vSelectZodiac);
            readjustTopMarginOrder(vSelectZodiac, vWeitereHoroskope);
        } else {
            if (!isDayHoroscope) {
                positionViewBelowOf(vSelectZodiac, R.id.layout_horoskop_weitere);
                removeViewPositioning(vWeitereHoroskope);
            }
            readjustTopMarginOrder(vWeitereHoroskope, vSelectZodiac);
        }
        // The bottom margin of the zodiac selection is set again from the current visibility of
        // the other horoscopes, whichever branch ran.
        readjustTopMarginOrder(vSelectZodiac, vWeitereHoroskope);

        // Without a zodiac the headline is fetched separately: a request for the current type with
        // an empty zodiac, using its section as headline.
        if (reset) {
            new AsyncDownloadTask<>(getActivity(), new IAsyncDownloadTaskCallbacks<Void, String>() {
                @Override
                public void onFailed() {
                    // Fixed fallback headline when the request fails.
                    setViewText(view, R.id.textViewHoroskopHeading, "Dein Horoskop");
                }

                @Override
                public String loadDataInBackground(boolean refresh, Void... voids) {
                    String headline = null;
                    HoroskopDAO dao = new HoroskopDAO(getActivity(), true, horoscopeTag, "", refresh, true);
                    ListVO<HoroskopVO> listHoroskop = dao.getData();

                    // Only a result with exactly one entry yields a headline; any other count
                    // leaves it null and the view unchanged.
                    if (listHoroskop != null && listHoroskop.size() == 1) {
                        headline = listHoroskop.get(0).getSection();
                    }

                    return headline;
                }

                @Override
                public void updateGuiForData(String s) {
                    if (s == null) {
                        return;
                    }

                    // The base class may rewrite the headline before it is shown.
                    s = interceptHeadlineByTarget(s);
                    setViewText(view, R.id.textViewHoroskopHeading, s);
                }

                @Override
                public String getProgressText() {
                    return null;
                }
            }).execute();
        }
    }

    /**
     * Sets only v's bottom margin (the other three become 0): general_element_margin when `after`
     * is visible, 0 otherwise, so no gap remains next to a hidden box.
     */
    private void readjustTopMarginOrder(View v, View after) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
        params.setMargins(0, 0, 0, (after.getVisibility() == View.VISIBLE ? getResources().getDimensionPixelSize(R.dimen.general_element_margin) : 0));

        v.setLayoutParams(params);
    }

    /**
     * Rebuilds the breadcrumb as HOROSKOP, then the type for every type but the day, then the
     * zodiac name. Example: WEEK with LEO gives HOROSKOP › WOCHE › the translated Leo name.
     */
    private void updateBreadCrumbs(boolean hasZodiac) {
        try {
            IMenuFragment mMenuFragment = ((IMainActivity) getActivity()).getMenu();

            if (mMenuFragment != null) {
                // clear and add new
                mMenuFragment.clearBreadCrumb();

                HoroscopeTypes displayedHoroscopeType = data.info.HoroscopeType;

                String pageID = null;
                String title = null;

                // The first item always links to the day horoscope page.
                SmartLink smLink = new SmartLink.Builder().setPageID("astro_heute").build();
                mMenuFragment.addItemToBreadCrumb(new BreadCrumbItemVO("HOROSKOP", smLink));

                // Detect the correct category name
                switch (displayedHoroscopeType)
                {
                    // DAY has no case here, so title stays null and no type item is added.
                    case WEEK:
                        title = "WOCHE";
                        pageID = "astro_woche";
                    break;

                    case MONTH:
                        title = "MONAT";
                        pageID = "astro_monat";
                    break;

                    case YEAR:
                        title = "JAHR";
                        pageID = "astro_jahr";
                    break;

                    case EROTIC:
                        title = "EROTIK";
                        pageID = "astro_erotik";
                    break;
                }

                // pageID is set together with title, so it is non-null whenever this branch runs.
                if (title != null){
                    smLink = new SmartLink.Builder().setPageID(pageID).build();
                    mMenuFragment.addItemToBreadCrumb(new BreadCrumbItemVO(title, smLink));
                }

                // The zodiac item is plain text without a link.
                if (hasZodiac) {
                    // Get the translated Zodiac and use it after the Horoscope type (NO LINK here!)
                    mMenuFragment.addItemToBreadCrumb(translateZodiac(data.info.Zodiac));
                }

            }
        }
        catch (Exception ex)
        {
            // Any failure, such as a host that is not an IMainActivity, is only logged and leaves
            // the breadcrumb as it was.
            Log.d(TAG, "Unknown Exception: " + ex.getMessage());
        }
    }

    /**
     * Fills headline, section texts, content, rating and image from data and sets the visibility
     * of each part for the current device and selection.
     */
    private void updateContentViews(boolean hasZodiac, boolean isDayHoroscope) {
        String contentText = data.contentText;
        int rating = data.astroTrend;
        Uri imageUri = data.contentImageUri;

        TextView txtSectionHeadline = (TextView)this.view.findViewById(R.id.textViewHoroskopSectionHeadline);
        // The section headline starts hidden and is shown only when data has one.
        txtSectionHeadline.setVisibility(View.GONE);
        TextView txtHeadline = (TextView)this.view.findViewById(R.id.textViewHoroskopHeading);

        // On tablets the section text becomes the main headline, upper-cased with German rules.
        if (isTablet && data.section != null && !data.section.isEmpty() && txtHeadline != null) {
            txtHeadline.setText(data.section.toUpperCase(Locale.GERMAN));
            txtHeadline.setVisibility(View.VISIBLE);
        }

        if (data.sectionHeadline != null && !data.sectionHeadline.isEmpty()) {
            String sectionHeadline = data.sectionHeadline.toUpperCase(Locale.GERMAN);
            Log.i("TEST", this.getClass().getSimpleName() + " HEADLINE: " + sectionHeadline);

            // In tablet landscape the section headline replaces the main headline; on other
            // layouts it goes into its own view.
            if (isTabletLand) {
                txtHeadline.setText(sectionHeadline);
                txtHeadline.setVisibility(View.VISIBLE);
                txtSectionHeadline.setVisibility(View.GONE);
            } else {
                txtSectionHeadline.setText(sectionHeadline);
                txtSectionHeadline.setVisibility(View.VISIBLE);
            }
        } else {
            txtSectionHeadline.setVisibility(View.GONE);
        }

        TextView txtSectionSubline = (TextView)this.view.findViewById(R.id.textViewHoroskopSectionSubline);
        if (data.sectionSubline != null && !data.sectionSubline.isEmpty()) {
            String sectionSubline = data.sectionSubline;
            // Tablet landscape joins headline and subline: headline "WIDDER" and subline "liebe"
            // become "WIDDER - LIEBE"; an empty headline gives just the subline.
            if (isTabletLand) {
                StringBuilder builder = new StringBuilder();
                // Uses the headline text just set above, so the order of the headline and subline
                // blocks matters.
                if(txtHeadline.getText() != null && txtHeadline.getText().length() > 0){
                    builder.append(txtHeadline.getText().toString()).append(" - ");
                }
                builder.append(sectionSubline.toUpperCase(Locale.GERMAN));
                txtHeadline.setText(builder.toString());
                txtHeadline.setVisibility(View.VISIBLE);
                txtSectionHeadline.setVisibility(View.GONE);
            } else {
                txtSectionSubline.setText(sectionSubline.toUpperCase(Locale.GERMAN));
                txtSectionSubline.setVisibility(View.VISIBLE);
            }
        } else {
            txtSectionSubline.setVisibility(View.GONE);
        }

        // content with unsupported tags is shown in a web view, otherwise in a simple text view
        TextView txtContentText = (TextView)this.view.findViewById(R.id.textViewHorosopeContentText);
        StyleableWebView contentWebView = (StyleableWebView)this.view.findViewById(R.id.textViewHorosopeContentWebView);

        // Empty or missing text hides the text view; the web view keeps whatever state it had.
        if (contentText == null || contentText.isEmpty()) {
            txtContentText.setText(SpannableHelper.trim(Html.fromHtml("")));
            txtContentText.setVisibility(View.GONE);
        } else {
            // Markup the text view cannot render goes to the web view with the loaded CSS;
            // otherwise the HTML is converted and trimmed for the text view.
            if (SpannableHelper.containsIllegalTags(contentText)) {
                Log.e(TAG, "WEBVIEW");
                txtContentText.setVisibility(View.GONE);

                contentWebView.setVisibility(View.VISIBLE);
                contentWebView.loadContent(cssStyle, contentText);

                // The client is only set while the fragment still has an activity.
                if ((IMainActivity) getActivity() != null) {
                    contentWebView.setWebViewClient(webViewClient);
                }
            } else {
                Log.i(TAG, "TEXTVIEW");
                txtContentText.setText(SpannableHelper.trim(Html.fromHtml(contentText)));
                txtContentText.setVisibility(View.VISIBLE);
                contentWebView.setVisibility(View.GONE);
            }

        }

        TextView ratingCaption = (TextView)this.view.findViewById(R.id.textViewAstroRatingCaption);
        View textContainer = this.view.findViewById(R.id.horoscope_textview_container);
        ImageView imageAbove = (ImageView)this.view.findViewById(R.id.imageViewHoroscopeAbove);
        LinearLayout containerLeft = (LinearLayout)this.view.findViewById(R.id.horoscope_container_image_view_horoscope_left);
        ImageView imageLeft = (ImageView)this.view.findViewById(R.id.imageViewHoroscopeLeft);
        ImageView ratingImage = (ImageView)this.view.findViewById(R.id.imageViewAstroRatingSterne);

        // Have rating?
        if (rating > 0 && ratingImage != null) {
            // A rating of 0 leaves the rating image as it was.
            ratingImage.setImageResource(getAstroRatingImageResource(rating));
        }

        // Show rating only for DAY text and if we selected a zodiac
        int visibility = textContainer.getVisibility();
        // With a zodiac the text container is always shown; the rating image only for the day
        // type.
        if (hasZodiac) {
            visibility = View.VISIBLE;

            if (isDayHoroscope) {
                ratingImage.setVisibility(View.VISIBLE);
            } else {
                ratingImage.setVisibility(View.GONE);
            }
        } else {
            ratingImage.setVisibility(View.GONE);

            // Only show the text container if there is text
            if (contentText == null || contentText.isEmpty()) {
                // no headline and sections
                visibility = View.GONE;
                txtSectionHeadline.setVisibility(View.GONE);
                // and no content text
                txtSectionSubline.setVisibility(View.GONE);
                txtContentText.setVisibility(View.GONE);
            } else {
                visibility = View.VISIBLE;
            }
        }

        textContainer.setVisibility(visibility);
        imageAbove.setVisibility(View.GONE);
        imageLeft.setVisibility(View.GONE);
        containerLeft.setVisibility(View.GONE);

        // The image sits left of the text for a day horoscope with a zodiac and above it in every
        // other case.
        if (data.img != null) {
            if (hasZodiac && isDayHoroscope) {
                containerLeft.setVisibility(View.VISIBLE);
                imageLeft.setVisibility(View.VISIBLE);
                imageLeft.setImageBitmap(data.img);
            } else {
                imageAbove.setVisibility(View.VISIBLE);
                imageAbove.setImageBitmap(data.img);
            }
        }

        // Display advertisement?
        boolean showAdvertisement = true;
        // The rating row appears only for a day horoscope with a chosen zodiac.
        boolean showRating = isDayHoroscope && hasZodiac;
        LinearLayout rLayout = (LinearLayout)this.view.findViewById(R.id.astroRatingLayout);
        if (showRating) {
            rLayout.setVisibility(View.VISIBLE);
            vAdvertisement.setVisibility(View.GONE);

            ratingImage.setVisibility(View.VISIBLE);
            ratingCaption.setVisibility(View.VISIBLE);

        } else {
            rLayout.setVisibility(View.GONE);

            ratingImage.setVisibility(View.GONE);
            ratingCaption.setVisibility(View.GONE);
        }
        // Evaluates to hasZodiac && isDayHoroscope, because showAdvertisement is always true.
        setViewVisible(R.id.layout_horoskop_advertisement, !hasZodiac || !isDayHoroscope ? false : showAdvertisement);

        // vAdvertisement refers to the same advertisement layout, so this last call decides it:
        // the box ends up GONE in every case.
        vAdvertisement.setVisibility(View.GONE);
    }

    /**
     * Maps a trend of 1 to 5 to a star drawable.
     */
    private int getAstroRatingImageResource(int rating) {
        switch (rating) {
            case 1:
                return R.drawable.horoscope_stars_1;
            case 2:
                return R.drawable.horoscope_stars_2;
            case 3:
                return R.drawable.horoscope_stars_3;
            case 4:
                return R.drawable.horoscope_stars_4;
            case 5:
                return R.drawable.horoscope_stars_5;
        }

        // Any other value, such as 0 or 6, gets the five-star image.
        return R.drawable.horoscope_stars_5;
    }

    /**
     * Fills the four "other horoscopes" slots with the types other than the displayed one and
     * updates their heading when a zodiac is chosen.
     */
    private void updateWeitereHoroskopeBoxContent(boolean hasZodiac) {
        // Change headline button if a new Zodiac is selected
        if (hasZodiac) {
            String headingText = createWeitereHeadingText();
            tvHoroskopWeitereHeading.setText(headingText);
        }

        // Get remaining horoskop types as translated text
        ArrayList<HoroscopeTypes> types = HoroscopeTypes.createOtherTypesList(data.info.HoroscopeType);
        int[] weitereTextViewIds = new int[]{ R.id.textViewHoroskopWeitere1, R.id.textViewHoroskopWeitere2, R.id.textViewHoroskopWeitere3, R.id.textViewHoroskopWeitere4 };
        int[] weitereButtonIds = new int[]{ R.id.btnHoroskopWeitere1, R.id.btnHoroskopWeitere2, R.id.btnHoroskopWeitere3, R.id.btnHoroskopWeitere4 };

        // Four is the number of slots; with fewer types the remaining slots keep their old text
        // and tag, extra types are ignored.
        int size = types.size();
        if (size != 4) {
            Log.e(getClass().getSimpleName(), "INVALID COUNT OF OTHER HOROSCOPE TYPES: " + size + " / EXPECTED IS 4");
        }

        // Slot i gets types[i], so the order of createOtherTypesList decides the button order.
        for (int i = 0; i < 4; i++) {
            if (size > i) {
                HoroscopeTypes type = types.get(i);

                TextView view = (TextView)this.view.findViewById(weitereTextViewIds[i]);
                if (view != null) {
                    // Labels are upper case except in tablet landscape, which uses the lower-case
                    // strings.
                    view.setText(translateHoroscopType(type, !isTabletLand));
                    // The HoroscopeTypes value is stored as tag; the type click listener reads it
                    // back through toString and HoroscopeTypes.fromString.
                    view.setTag(type);
                }
                View buttonView = this.view.findViewById(weitereButtonIds[i]);
                if (buttonView != null) {
                    buttonView.setTag(type);
                }
            }
        }
    }

    /**
     * Landscape and portrait use different heading strings, both with the translated zodiac
     * inserted.
     */
    private String createWeitereHeadingText() {
        return context.getString(isTabletLand ? R.string.horoskop_heading_weiterehoroskope_landscape : R.string.horoskop_heading_weiterehoroskope,
                translateZodiac(data.info.Zodiac));
    }

    private TextView tvHoroskopWeitereHeading;

    /**
     * Picks the upper- or lower-case label string for a type; DAY and any unknown type both give
     * the day label.
     */
    public String translateHoroscopType(HoroscopeTypes horoscopeType, boolean isUppercase) {
        int id = R.string.horoskop_buttontext_tageshoroskop;
        switch (horoscopeType) {
            case WEEK:
                id = isUppercase ? R.string.horoskop_buttontext_wochenhoroskop : R.string.horoskop_buttontext_wochenhoroskop_lc;
                break;
            case MONTH:
                id = isUppercase ? R.string.horoskop_buttontext_monatshoroskop : R.string.horoskop_buttontext_monatshoroskop_lc;
                break;
            case YEAR:
                id = isUppercase ? R.string.horoskop_buttontext_jahreshoroskop : R.string.horoskop_buttontext_jahreshoroskop_lc;
                break;
            case EROTIC:
                id = isUppercase ? R.string.horoskop_buttontext_erotikhoroskop : R.string.horoskop_buttontext_erotikhoroskop_lc;
                break;
            case DAY:
            default:
                id = isUppercase ? R.string.horoskop_buttontext_tageshoroskop : R.string.horoskop_buttontext_tageshoroskop_lc;
        }

        return context.getString(id);
    }

    /**
     * Maps a zodiac to its German string resource; a null zodiac fails at the switch, so callers
     * check for one first.
     */
    public String translateZodiac(Zodiacs zodiac) {
        // Starting value only matters for a constant not handled below.
        int id = R.string.horoskop_sternzeichen_jungfrau;

        switch (zodiac) {
            case ARIES:
                id = R.string.horoskop_sternzeichen_widder;
                break;
            case TAURUS:
                id = R.string.horoskop_sternzeichen_stier;
                break;
            case GEMINI:
                id = R.string.horoskop_sternzeichen_zwilling;
                break;
            case CANCER:
                id = R.string.horoskop_sternzeichen_krebs;
                break;
            case LEO:
                id = R.string.horoskop_sternzeichen_loewe;
                break;
            case VIRGO:
                id = R.string.horoskop_sternzeichen_jungfrau;
                break;
            case LIBRA:
                id = R.string.horoskop_sternzeichen_waage;
                break;
            case SCORPIO:
                id = R.string.horoskop_sternzeichen_skorpion;
                break;
            case SAGITTARIUS:
                id = R.string.horoskop_sternzeichen_schuetze;
                break;
            case CAPRICORN:
                id = R.string.horoskop_sternzeichen_steinbock;
                break;
            case AQUARIUS:
                id = R.string.horoskop_sternzeichen_wassermann;
                break;
            case PISCES:
                id = R.string.horoskop_sternzeichen_fische;
                break;
        }

        return context.getString(id);
    }

    /**
     * Builds a vertical LinearLayout with an id not used under parent, white background and
     * general_element_margin on the left, right and bottom.
     */
    protected LinearLayout createLinearLayout(View parent) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setId(findUnusedId(parent));
        layout.setOrientation(LinearLayout.VERTICAL);
        int radius = (int)getActivity().getResources().getDimension(R.dimen.general_element_margin);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(radius, 0, radius, radius);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(getResources().getColor(R.color.ffh_white));
        return layout;
    }

    /**
     * Set by getConfigurationView; updateConfigGui reads its zodiac views.
     */
    private View configView;

    /**
     * Inflates the default-zodiac settings view, wires its twelve zodiac entries and the complete
     * button, shows the stored default as selected and tracks the opening.
     */
    @Override
    public View getConfigurationView() {
        configView = inflater.inflate(R.layout.layout_horoskop_config, null);

        View btn = configView.findViewById(R.id.tv_horoskop_config_complete);
        connectClickListener(getViews(configView, "horoscopeConfigureZodiac", 12), mGlobal_OnClickConfigureDefaultZodiacListener);
        connectClickListener(btn, mGlobal_OnClickConfigureCompleteListener);

        // The selection starts from the stored default each time the view is built.
        selectedConfigZodiac = mConfig.getDefaultZodiac();
        updateConfigGui();

        GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_settings, R.string.ga_action_settings_horoscope);
        // The second tracking call is sent only when the show-config flag is not set.
        if (!mShowConfigMenu){
            GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_action_settings_horoscope);
        }


        return configView;
    }

    /**
     * Stores the selected default, closes the option view and applies the new default to the
     * displayed horoscope.
     */
    final View.OnClickListener mGlobal_OnClickConfigureCompleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null selection is stored as well, which clears the default.
            mConfig.setDefaultZodiac(selectedConfigZodiac);
            mConfig.store();

            if (mOptionView != null) {
                mOptionView.hideOptionView();
            }
            // return to default showConfigItem
            setShowConfigMenu(false);

            // Rereads the stored configuration, so it must run after store().
            updateGuiAfterConfigChange();

            // Resets the show-config flag again through the close notification.
            configurationViewCloseNotification();
        }
    };

    @Override
    public void setOptionView(IMenuOptionView optionView) {
        mOptionView = optionView;
    }

    /**
     * Redraws each zodiac entry of the configuration view as selected or not.
     */
    private void updateConfigGui() {
        for (View hView : getViews(configView, "horoscopeConfigureZodiac", 12)) {
            ViewGroup hLayout = (ViewGroup)hView;
            // Tags are lower-cased with Locale.US so they match the drawable names regardless of
            // the device language.
            String hTag = hView.getTag().toString().toLowerCase(Locale.US);
            Boolean selected = selectedConfigZodiac != null ? selectedConfigZodiac.equalsIgnoreCase(hTag) : false;
            if (hLayout == null)
                continue;

            ImageView ivIcon = (ImageView)hLayout.getChildAt(0);
            // The icon is looked up by name: "leo" selected gives icon_horoskop_leo, unselected
            // icon_horoskop_leo_inactive.
            String iconName = String.format("icon_horoskop_%1$s", hTag) + (selected ? "" : "_inactive");
            ivIcon.setImageResource(
                    context.getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));

            TextView tvZodiac = (TextView)hLayout.getChildAt(1);
            // Selected text is green, all others medium grey.
            tvZodiac.setTextColor(
                    context.getResources().getColor(selected ? R.color.navigation_green : R.color.ffh_medium_grey));
        }
    }

    /**
     * Makes the content wrapper fill its parent and starts the base class animation that swaps the
     * loading view for the content.
     */
    private void initializeSlideInContentAnimation() {
        ViewGroup.LayoutParams layoutparams = contentContainer.getLayoutParams();
        if (layoutparams == null) {
            layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT.
            layoutparams.height = -1;
        }

        contentContainer.setLayoutParams(layoutparams);
        // When this animation ends, the base class calls onFinishedContentAnimation.
        startContentAnimation(contentContainer, loadView);
    }

    /**
     * Runs after content is visible: shows the gear, the help overlay and lets the banner manage
     * its visibility.
     */
    @Override
    protected void onFinishedContentAnimation() {
        super.onFinishedContentAnimation();

        // The fragment may have been removed while the animation ran, so nothing is touched then.
        if (!isAdded()) {
            return;
        }

        // show Zahnrad
        if (showConfigMenu() && mOptionView != null)
        {
            mOptionView.showOptionView();
        }

        // The help overlay is shown only once content has appeared.
        m_helpManager.showOverlay();

        if(bannerFrameView != null){
            bannerFrameView.updateAutomaticVisibility(true);
        }
    }

    /**
     * Loads the help screens of the zodiac category from JSON and builds a manager with the
     * fragment's arguments.
     */
    private HelpManager initHelpManager()
    {
        // Help screens of a previous manager are cleared before a new one replaces it.
        clearHelp();

        HelpDAO dao = new HelpDAO(getActivity());
        HelpScreenCategoryVO categoryVo = dao.loadHelpScreenCategoryFromJson(HelpConfiguration.EHelpCategory.ZODIAC);

        return new HelpManager(getActivity(), getArguments(), categoryVo);
    }

    private void clearHelp(){
        if(m_helpManager != null) {
            m_helpManager.clearHelpScreens();
        }
    }

    /**
     * Applies a newly stored default zodiac to the shown horoscope and keeps the type.
     */
    @Override
    public void updateGuiAfterConfigChange() {
        Log.i(TAG, "updateGuiAfterConfigChange");
        // A fresh configuration object reads the just-stored value.
        mConfig = new HoroskopConfiguration();
        Zodiacs newZodiac = Zodiacs.fromString(mConfig.getDefaultZodiac());

        // Reloads only when there is a new default that differs from the shown sign; clearing the
        // default or choosing the same sign leaves the screen as it is.
        if (newZodiac != null && currentHoroscopeInfo != null) {
            if (currentHoroscopeInfo.Zodiac == null) {
                currentHoroscopeInfo = new HoroscopeInfo(newZodiac, currentHoroscopeInfo.HoroscopeType);
                fadeOutAndRefreshData();
            } else if (!currentHoroscopeInfo.Zodiac.equals(newZodiac)) {
                currentHoroscopeInfo = new HoroscopeInfo(newZodiac, currentHoroscopeInfo.HoroscopeType);
                fadeOutAndRefreshData();
            }
        }
    }

    /**
     * When the config menu is flagged as shown, the flag follows the real open state of the option
     * view.
     */
    private void updateShowConfigMenu()
    {
        if(showConfigMenu()) {
            boolean configViewVisible = mOptionView.isOptionViewOpen();
            setShowConfigMenu(configViewVisible);
        }
    }

    /**
     * Sets one zodiac icon back to its normal drawable if the view exists.
     */
    private void resetZodiacButton(View parent, int viewId, int resId) {
        ImageView iv = (ImageView)parent.findViewById(viewId);
        if (iv != null) {
            iv.setImageResource(resId);
        }
    }

    /**
     * All twelve icons return to their normal drawables before one is marked selected.
     */
    private void resetZodiacButtons(View parent) {
        resetZodiacButton(parent, R.id.horoscope_iv_capricorn, R.drawable.icon_horoskop_capricorn);
        resetZodiacButton(parent, R.id.horoscope_iv_aquarius, R.drawable.icon_horoskop_aquarius);

        resetZodiacButton(parent, R.id.horoscope_iv_pisces, R.drawable.icon_horoskop_pisces);
        resetZodiacButton(parent, R.id.horoscope_iv_aries, R.drawable.icon_horoskop_aries);

        resetZodiacButton(parent, R.id.horoscope_iv_taurus, R.drawable.icon_horoskop_taurus);
        resetZodiacButton(parent, R.id.horoscope_iv_gemini, R.drawable.icon_horoskop_gemini);

        resetZodiacButton(parent, R.id.horoscope_iv_cancer, R.drawable.icon_horoskop_cancer);
        resetZodiacButton(parent, R.id.horoscope_iv_leo, R.drawable.icon_horoskop_leo);

        resetZodiacButton(parent, R.id.horoscope_iv_virgo, R.drawable.icon_horoskop_virgo);
        resetZodiacButton(parent, R.id.horoscope_iv_libra, R.drawable.icon_horoskop_libra);

        resetZodiacButton(parent, R.id.horoscope_iv_scorpio, R.drawable.icon_horoskop_scorpio);
        resetZodiacButton(parent, R.id.horoscope_iv_sagittarius, R.drawable.icon_horoskop_sagittarius);
    }

    /**
     * Marks the icon of the given zodiac as selected after resetting all twelve; a zodiac not
     * listed leaves controlId at -1 and only the reset happens.
     */
    private void updateSelectedZodiacButton(View parent, Zodiacs zodiac) {
        int resourceId = -1;
        int controlId = -1;
        resetZodiacButtons(parent);

        if (zodiac == Zodiacs.CAPRICORN) {
            controlId = R.id.horoscope_iv_capricorn;
            resourceId = R.drawable.icon_horoskop_capricorn_selected;
        } else if (zodiac == Zodiacs.AQUARIUS) {
            controlId = R.id.horoscope_iv_aquarius;
            resourceId = R.drawable.icon_horoskop_aquarius_selected;
        } else if (zodiac == Zodiacs.PISCES) {
            controlId = R.id.horoscope_iv_pisces;
            resourceId = R.drawable.icon_horoskop_pisces_selected;
        } else if (zodiac == Zodiacs.ARIES) {
            controlId = R.id.horoscope_iv_aries;
            resourceId = R.drawable.icon_horoskop_aries_selected;
        } else if (zodiac == Zodiacs.TAURUS) {
            controlId = R.id.horoscope_iv_taurus;
            resourceId = R.drawable.icon_horoskop_taurus_selected;
        } else if (zodiac == Zodiacs.GEMINI) {
            controlId = R.id.horoscope_iv_gemini;
            resourceId = R.drawable.icon_horoskop_gemini_selected;
        } else if (zodiac == Zodiacs.CANCER) {
            controlId = R.id.horoscope_iv_cancer;
            resourceId = R.drawable.icon_horoskop_cancer_selected;
        } else if (zodiac == Zodiacs.LEO) {
            controlId = R.id.horoscope_iv_leo;
            resourceId = R.drawable.icon_horoskop_leo_selected;
        } else if (zodiac == Zodiacs.VIRGO) {
            controlId = R.id.horoscope_iv_virgo;
            resourceId = R.drawable.icon_horoskop_virgo_selected;
        } else if (zodiac == Zodiacs.LIBRA) {
            controlId = R.id.horoscope_iv_libra;
            resourceId = R.drawable.icon_horoskop_libra_selected;
        } else if (zodiac == Zodiacs.SCORPIO) {
            controlId = R.id.horoscope_iv_scorpio;
            resourceId = R.drawable.icon_horoskop_scorpio_selected;
        } else if (zodiac == Zodiacs.SAGITTARIUS) {
            controlId = R.id.horoscope_iv_sagittarius;
            resourceId = R.drawable.icon_horoskop_sagittarius_selected;
        }

        if (controlId != -1) {
            ImageView iv = (ImageView)parent.findViewById(controlId);
            if (iv != null) {
                iv.setImageResource(resourceId);
            }
        }
    }

    /**
     * The option icon is shown on this screen in every state.
     */
    @Override
    public boolean isOptionIconVisible() {
        return true;
    }

    /**
     * Shows the social media box for the loaded content or hides it when there is none.
     */
    private void initSocialMedia(HoroskopContent content) {
        FrameLayout container = (FrameLayout)view.findViewById(R.id.social_media_container);
        if (container == null) {
            return;
        }

        // Content without social data hides the box so old links do not stay visible.
        if (content == null || content.social == null) {
            container.setVisibility(View.GONE);
            return;
        }

        initSocialMedia(container, content.social);

        container.setVisibility(View.VISIBLE);
    }

    /**
     * Background loading and result delivery for the main horoscope request.
     */
    private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<HoroscopeInfo, HoroskopContent> {

        /**
         * Runs off the main thread: downloads the horoscope list, the CSS and the image bitmap for
         * requests[0].
         */
        @Override
        public HoroskopContent loadDataInBackground(boolean forceReload, HoroscopeInfo... requests) {
            HoroskopContent hc = new HoroskopContent();
            hc.info = requests[0];

            String sternzeichen = "";

            // The zodiac stays empty when none is chosen, and also for the day type in tablet
            // landscape, where all signs are shown and loaded separately.
            if(hc.info.Zodiac != null && !(hc.info.HoroscopeType == HoroscopeTypes.DAY && isTabletLand)){
                sternzeichen = hc.info.Zodiac.toString();
            }

            // The CSS is written to the fragment field here and read later by updateContentViews.
            cssStyle = loadCssStyles(isTablet, forceReload);
            ListVO<HoroskopVO> listHoroskop = new HoroskopDAO(context, isTablet, hc.info.HoroscopeType.toString(), sternzeichen, forceReload, isLandscape()).getData();

            // A missing list gives null, the same result as a list that is empty or has more than
            // one entry.
            if (listHoroskop == null) {
                return null;
            }

            // Only a result with exactly one entry is used.
            HoroskopVO vo = listHoroskop.size() == 1 ? listHoroskop.get(0) : null;
            if (vo != null) {
                hc.contentText = vo.getContent();
                hc.contentImageUri = vo.getImage().getImageUri();

                // The bitmap is loaded synchronously with the blocking get(), which is possible
                // because this runs in the background.
                final FragmentActivity context = getActivity();
                if (context != null) {
                    try {
                        // Integer.MIN_VALUE requests the original image size
                        hc.img = AppGlide.with(context).asBitmap().load(hc.contentImageUri).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    } catch (InterruptedException | ExecutionException e) {
                    }
                }

                // An interrupted or failed image load leaves img null and the rest of the content
                // is still used.
                hc.astroTrend = vo.getAstrotrend();
                hc.social = vo.getSocial();

                hc.section = vo.getSection();
                hc.sectionHeadline = vo.getSectionHeadline();
                hc.sectionSubline = vo.getSectionSubline();
            }

            // null when no single entry was found, otherwise the filled content.
            return vo == null ? null : hc ;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void updateGuiForData(HoroskopContent data) {

            // The result is dropped if the fragment is no longer attached, so views and context
            // are not touched.
            if (!isAdded()) {
                return;
            }

            // data is replaced only here, on the delivery side of the task.
            HoroskopFragment.this.data = data;
            HoroskopFragment.this.updateGUI();
        }

        /**
         * Failure shows the error page from the base class instead of the content.
         */
        @Override
        public void onFailed() {
            displayErrorPage();
        }

        /**
         * Fixed German loading text shown while the task runs.
         */
        @Override
        public String getProgressText() {
            return "Horoskop wird geladen...";
        }
    }

    /**
     * Nach dem Klick auf ein anderes Sternzeichen wird diese Methode erneut aufgerufen.
     * Jeweiligen Container leeren ...
     */
    private void fadeOutAndRefreshData() {
        // After the fade-out the content is hidden and the reload starts 150 ms later through a
        // Handler on the thread that ran the callback.
        Animation.AnimationListener listener = new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                contentContainer.setVisibility(View.INVISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 150);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };

        // The fade-out is requested without animation.
        boolean animated = false;
        AnimationUtil.fadeOutContent(context, contentContainer, listener, animated);

    }
    
    /**
     * Closing the configuration view resets the show-config flag.
     */
    @Override  
    public void configurationViewCloseNotification() {
        setShowConfigMenu(false);
    }
}
