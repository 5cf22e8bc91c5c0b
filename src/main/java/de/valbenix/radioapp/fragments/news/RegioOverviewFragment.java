/*
 * Shows the regional news page for the category passed in the CATEGORY argument: a title and that
 * region's news list, a banner ad, and either a Hessen slider or, on tablets in landscape, a news
 * sidebar. onCreate sets the breadcrumb and starts one background download that fetches both the
 * regional news (kept in regio) and the general news overview (kept as the fragment's data). The
 * screen can be built only once both have arrived and a view exists. So updateGui is called from
 * onCreateView and from the download callback, and it returns early until the data is there.
 * Building ends in a slide-in animation whose end handler hides the loading view and adds the
 * slider or the sidebar.
 */
package de.valbenix.radioapp.fragments.news;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.model.IContentStatusListener;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.news.NewsOverviewVO;
import de.valbenix.radioapp.model.news.RegioOverviewVO;
import de.valbenix.radioapp.model.news.dao.NewsOverviewDAO;
import de.valbenix.radioapp.model.news.dao.RegioNewsDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.ContentBlockSpacingUtil;
import de.valbenix.radioapp.view.pager.InfinitePagerAdapter;
import de.valbenix.radioapp.view.pager.PagerContainer;

public class RegioOverviewFragment extends BaseNewsFragment<NewsOverviewVO> {

    /**
     * Set to false in onCreateView and passed to RegioNewsDAO by the background load; no other
     * value is assigned to it in this class.
     */
    private boolean isTablet;
    /**
     * Regional news written by the background load and read by updateGuiForData and initRegio;
     * null until the load finishes, or when the DAO returns null.
     */
    private RegioOverviewVO regio;
    /**
     * Category key, e.g. RHEINMAIN or SUEDHESSEN
     */
    private String category = null;
    private BannerFrameView bannerFrameView1;
    /**
     * Root of the scrolled content; it stays GONE from inflation until the slide-in animation
     * starts.
     */
    private View globalContainer = null;
    /**
     * Loading screen, hidden only when the content's slide-in animation ends.
     */
    private View loadView = null;

    /**
     * Called when the fragment is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set; the CATEGORY value, which may be null, is both the
        // breadcrumb label and the only download parameter.
        category = getArguments().getString("CATEGORY");
        if (getActivity() instanceof IMainActivity) {
            IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
            if (menu != null) {
                // The breadcrumb is built here and again in onStart, and updateBreadcrumbMenu
                // clears it first each time, so the repeat does not duplicate items.
                updateBreadcrumbMenu();
                menu.showBreadCrumb();
            }
        }
        // The download starts before any view exists; its callback stores the result and builds
        // the screen only if the fragment is added by then.
        new AsyncDownloadTask<>(getActivity(), new DownloadNewsOverviewCallbacks()).execute(category);
    }

    /**
     * Rebuilds the breadcrumb as a News item linking to the topnews page, followed by the category
     * label when a category is set. Does nothing if the activity is not an IMainActivity or has no
     * menu.
     */
    private void updateBreadcrumbMenu() {
        if (getActivity() instanceof IMainActivity) {
            IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
            if (menu != null) {
                menu.clearBreadCrumb();
                SmartLink smartlink = new SmartLink.Builder().setPageID("topnews").build();
                menu.addItemToBreadCrumb(new BreadCrumbItemVO(getString(R.string.breadcrumb_label_news), smartlink));
                if (category != null) {
                    String categoryBreadcrumb = category;
                    // Two keys get display spellings, compared ignoring case: rheinmain becomes
                    // RHEIN-MAIN and suedhessen becomes SÜDHESSEN. Any other key is used as given.
                    if (category.equalsIgnoreCase("RHEINMAIN")) {
                        categoryBreadcrumb = "RHEIN-MAIN";
                    }
                    if (category.equalsIgnoreCase("SUEDHESSEN")) {
                        categoryBreadcrumb = "SÜDHESSEN";
                    }
                    // The breadcrumb label, like the regional title in initRegio, goes through the
                    // base class's interceptHeadlineByTarget before it is shown.
                    categoryBreadcrumb = interceptHeadlineByTarget(categoryBreadcrumb);
                    menu.addItemToBreadCrumb(categoryBreadcrumb);
                }
            }
        }
    }

    /**
     * Create View - This is called on each fragment after onCreate.
     */
    @SuppressLint("InlinedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news_base, null);
        this.inflater = inflater;

        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).disableNavigationSwipe(true);
        }

        isTablet = false;

        View hessens = view.findViewById(R.id.news_base_hessen);
        boolean isLandscape = (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // On a tablet in landscape the Hessen slider block is removed from the layout. This is the
        // same case in which updateGui builds the sidebar instead of the slider.
        if (getResources().getBoolean(R.bool.isTablet) && isLandscape) {
            hessens.setVisibility(View.GONE);
        }

        globalContainer = view.findViewById(R.id.fragment_news_base_sv_globalContainer);
        globalContainer.setVisibility(View.GONE);
        loadView = view.findViewById(R.id.fragment_news_base_sw_loadingScreen);

        bannerFrameView1 = (BannerFrameView) view.findViewById(R.id.banner_frame_view1);
        // Builds the screen now if the download finished before the view was created; otherwise it
        // returns at once and the download callback builds it later.
        updateGui();
        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_news_regio);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_news_regio);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateBreadcrumbMenu();
        // The back-navigation ad uses the same ad category as the banner set in updateGui.
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_nachrichten_hessen);
    }

    private void initRegio() {
        // Requires regio to be non-null. updateGui reaches this only after data is stored, and in
        // this class updateGuiForData stores data only when regio is also non-null.
        LinearLayout view_wrapper = (LinearLayout) view.findViewById(R.id.newsBaseWrapper);
        View title = createTitleView(interceptHeadlineByTarget("meldungen aus " + regio.getDisplayName()));
        view_wrapper.addView(title);

        displayNews(view_wrapper, regio.getRegionews());
    }

    private void initHessenSlider() {
        PagerContainer pager_container = (PagerContainer) view.findViewById(R.id.news_base_hessen_pager_container);
        pager_container.setVisibility(View.VISIBLE);

        pager_container.setBackgroundResource(R.color.transparent);
        pager_container.setTrackingAction(R.string.ga_action_slider_regio);
        pager_container.setTrackingLabel(R.string.ga_label_slider_regio);
        pager_container.setScreenTrackingName(R.string.ga_screen_news_regio);

        ViewPager pager = pager_container.getViewPager();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int margins = getResources().getDimensionPixelSize(R.dimen.contentFragmentMarginLeftRight);
        // The pager is the display width minus the left and right content margins. For example, a
        // 1080 px display with 32 px margins gives a 1016 px pager.
        pager.getLayoutParams().width = width - 2 * margins;

        RegioAdapter regio_adapter = new RegioAdapter(getData(), regioClickHandler);
        // Two pages on each side stay loaded and pages sit 15 px apart. clipChildren false lets
        // neighbouring pages draw outside the pager's own bounds.
        pager.setAdapter(new InfinitePagerAdapter(regio_adapter));
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(15);
        pager.setClipChildren(false);

        // create page indicator
        LinearLayout pagina_container = (LinearLayout) view.findViewById(R.id.paginaContainer);
        ContentBlockSpacingUtil.clearPaddingBottom(pagina_container);
        // Old indicators are removed before new ones are added, so a rebuilt slider does not show
        // extra dots.
        pagina_container.removeAllViews();
        pager_container.setPaginaContainer(pagina_container);

        // Counts pages with getRealCount from the wrapping adapter, giving one indicator per
        // regional page.
        for (int i = 0; i < ((InfinitePagerAdapter) pager.getAdapter()).getRealCount(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.slider_page_indicator);
            imageView.setBackgroundResource(R.drawable.pagina_border);
            pagina_container.addView(imageView);
        }
        // getChildAt returns null when no indicator was added, so the first one is selected only
        // if it exists.
        View pagina = pagina_container.getChildAt(0);
        if (pagina != null) {
            pagina.setSelected(true);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void openArticle(String id, int index) {
        // Opens the tapped item through a hessen smart link that carries the id as category and
        // the index as article ID. Nothing happens without a fragment controller.
        IFragmentController fragmentController = getFragmentController();
        if (fragmentController != null) {
            fragmentController.openSmartLink(new SmartLink.Builder().setPageID("hessen").setCategory(id).setArticleID(index).build());
        }
    }

    private View createTitleView(String title) {
        View title_view = inflater.inflate(R.layout.news_base_title, null);
        TextView view = (TextView) title_view.findViewById(R.id.baseTitle);
        view.setText(title);

        ImageView arrowView = (ImageView) title_view.findViewById(R.id.baseArrow);
        // INVISIBLE rather than GONE hides the arrow but keeps the space it takes in the layout.
        arrowView.setVisibility(View.INVISIBLE);
        return title_view;
    }

    @Override
    protected String getImageFolder() {
        return "news";
    }

    @Override
    protected void updateGui() {
        if (getData() == null) {
            //unable to build gui if no base data available
            return;
        }

        // The container stays INVISIBLE while initRegio fills it, so it takes part in layout but
        // is not seen until the animation's start handler shows it.
        globalContainer.setVisibility(View.INVISIBLE);
        initRegio();

        if (bannerFrameView1 != null) {
            bannerFrameView1.setAdvertisementCategory(R.string.ad_nachrichten_hessen);
            // The banner gets the Hessen news ad category and starts loading before the slide-in.
            // updateAutomaticVisibility(true) is called on it only when the animation ends.
            bannerFrameView1.load(getActivity(), false);
        }

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                globalContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation can end after the fragment was detached. Without this check,
                // getActivity() below would return null.
                if (!isAdded()) {
                    return;
                }
                if (loadView != null) {
                    loadView.setVisibility(View.GONE);
                }

                if (bannerFrameView1 != null) {
                    bannerFrameView1.updateAutomaticVisibility(true);
                }

                // A tablet in landscape gets a sidebar with the regional news box; every other
                // device and orientation gets the Hessen slider.
                boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
                boolean isLandscape = (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                if (isTablet && isLandscape) {
                    createSidebar(view, new IContentStatusListener() {

                        @Override
                        public void onContentLoaded() {
                            LinearLayout sidebar = (LinearLayout) view.findViewById(R.id.secondContentWrapper);
                            // The sidebar starts INVISIBLE and is passed to slideInContent once
                            // its content has loaded.
                            sidebar.setVisibility(View.INVISIBLE);

                            Animation.AnimationListener listener = new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }
                            };
                            AnimationUtil.slideInContent(getActivity(), sidebar, listener);

                        }
                    }, NewsSidebarView.Boxes.REGIONEWS);
                } else {
                    initHessenSlider();
                }
            }
        };

        // Only this call starts the sequence; all loader, banner, slider and sidebar handling
        // waits for the listener's callbacks.
        AnimationUtil.slideInContent(getActivity(), globalContainer, listener);

    }

    private class DownloadNewsOverviewCallbacks implements IAsyncDownloadTaskCallbacks<String, NewsOverviewVO> {

        @Override
        public NewsOverviewVO loadDataInBackground(boolean syncDataReceived, String... params) {
            // params[0] is the category passed to execute in onCreate. regio is written here on
            // the background thread and read later in updateGuiForData.
            RegioNewsDAO regioDAO = new RegioNewsDAO(getActivity(), isTablet, params[0], syncDataReceived);
            regio = regioDAO.getData();
            // The overview is fetched after the regional data in the same call, and only the
            // overview is returned as the result.
            NewsOverviewDAO dao = new NewsOverviewDAO(getActivity(), false, syncDataReceived);
            return dao.getData();
        }

        @Override
        public void updateGuiForData(NewsOverviewVO data) {
            // Both parts are needed to build the screen. A result that arrives after detach is
            // kept, and the next onCreateView builds the screen from it.
            if (data != null && regio != null) {
                setData(data);
                if (isAdded()) {
                    updateGui();
                }
            }

            // An error page is shown when either part is missing, even while the fragment is
            // detached.
            if (data == null || regio == null) {
                displayErrorPage();
            }
        }

        @Override
        public void onFailed() {
            // A failed download also shows the error page; this callback does not retry.
            displayErrorPage();
        }

        @Override
        public String getProgressText() {
            return null;
        }
    }
}
