/*
 * Shows the sport news list and, once the general news overview has also arrived, a Hessen
 * regional slider or, on tablets in landscape, a news sidebar. Each onStart rebuilds the
 * breadcrumb and starts two independent downloads: the sport list becomes the fragment's data, and
 * the overview with topics is kept in overviewData. updateGui is called from onCreateView and from
 * both download callbacks, in whatever order they finish. It does nothing until the sport list
 * exists, and it adds the Hessen part only when overviewData is set. Each call replays the
 * slide-in animation, and the slider or sidebar is built in the animation's end handler.
 */
package de.valbenix.radioapp.fragments.news;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.model.IContentStatusListener;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.news.NewsOverviewVO;
import de.valbenix.radioapp.model.news.dao.NewsOverviewDAO;
import de.valbenix.radioapp.model.news.dao.SportDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.TargetUtil;
import de.valbenix.radioapp.view.pager.InfinitePagerAdapter;
import de.valbenix.radioapp.view.pager.PagerContainer;

import java.util.List;

public class SportFragment extends BaseNewsFragment<List<NewsItemVO>> {
    /**
     * Root of the inflated layout; createSidebar builds into it, and the sidebar wrapper is looked
     * up in it.
     */
    private View view;
    private View globalContainer = null;
    private View loadView = null;
    /**
     * Section of globalContainer that holds the sport title and the sport news list.
     */
    private RelativeLayout sport;
    /**
     * Section of globalContainer that holds the regional slider and its page indicators.
     */
    private ViewGroup hessen;
    /**
     * General news overview with topics from the second download. It is null until that download
     * arrives, and while it is null updateGui skips the Hessen slider and the sidebar.
     */
    private NewsOverviewVO overviewData = null;

    /**
     * Called when the fragment is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof IMainActivity) {
            IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
            // The breadcrumb is rebuilt from scratch on every start: a News item linking to
            // topnews, then the sport label.
            menu.clearBreadCrumb();
            SmartLink smartlink = new SmartLink.Builder().setPageID("topnews").build();
            menu.addItemToBreadCrumb(new BreadCrumbItemVO(getString(R.string.breadcrumb_label_news), smartlink));
            menu.addItemToBreadCrumb(getString(R.string.breadcrumb_label_sport));
            menu.showBreadCrumb();
        }

        // Both downloads run on every onStart, not only the first, and either one may finish
        // first; each callback triggers its own updateGui.
        new AsyncDownloadTask<>(getActivity(), new DownloadSportTaskCallbacks()).execute();
        new AsyncDownloadTask<>(getActivity(), new DownloadNewsOverviewCallbacks()).execute();
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_nachrichten_sport);
    }

    /**
     * Create View - This is called on each fragment after onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news_sport, null);
        this.inflater = inflater;

        globalContainer = view.findViewById(R.id.fragment_news_topmeldungen_sv_globalContainer);
        globalContainer.setVisibility(View.GONE);
        loadView = view.findViewById(R.id.fragment_news_topmeldungen_sw_loadingScreen);
        sport = (RelativeLayout) globalContainer.findViewById(R.id.sport);
        hessen = (ViewGroup) globalContainer.findViewById(R.id.hessen);

        // Builds the screen only if the sport list is already stored; otherwise the sport
        // download's callback builds it.
        updateGui();

        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_news_sport);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_news_sport);

        return view;
    }

    private void initSport() {
        TextView sport_title = (TextView) sport.findViewById(R.id.sport_title);
        sport_title.setText(getResources().getString(R.string.nachrichten_topmeldungen_sport_title));

        LinearLayout view = (LinearLayout) sport.findViewById(R.id.sportWrapper);
        // updateGui can run up to three times (from onCreateView and from each download callback),
        // so the list is cleared before refilling to avoid duplicated items.
        view.removeAllViews();

        List<NewsItemVO> data = getData();
        displayNews(view, data);
    }

    @Override
    public void openArticle(String id, int index) {
        openNewsArticle(id, index);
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

        // INVISIBLE while initSport fills it; the animation's start handler makes it visible.
        globalContainer.setVisibility(View.INVISIBLE);
        initSport();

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
                // The animation can end after the fragment was detached, when getActivity() would
                // return null.
                if (!isAdded()) {
                    return;
                }
                if (loadView != null) {
                    loadView.setVisibility(View.GONE);
                }

                // If the sport list arrives first, this pass shows only sport. The later overview
                // callback calls updateGui again, and that pass adds the Hessen part.
                if (overviewData != null) {
                    boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
                    boolean isLandscape = (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                    if (isTablet && isLandscape) {
                        // When TargetUtil.isHarmony() is false, the sidebar gets audio, top and
                        // regional news boxes; otherwise it gets only top and regional news.
                        if(!TargetUtil.isHarmony()) {
                            createSidebar(view, new IContentStatusListener() {

                                @Override
                                public void onContentLoaded() {

                                    LinearLayout sidebar = (LinearLayout) view.findViewById(R.id.secondContentWrapper);
                                    // The sidebar stays INVISIBLE until its slide-in starts, when
                                    // listener2 makes it visible.
                                    sidebar.setVisibility(View.INVISIBLE);

                                    Animation.AnimationListener listener2 = new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            sidebar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                        }
                                    };

                                    AnimationUtil.slideInContent(getActivity(), sidebar, listener2);

                                }
                            }, NewsSidebarView.Boxes.AUDIONEWS, NewsSidebarView.Boxes.TOPNEWS, NewsSidebarView.Boxes.REGIONEWS);
                        } else {
                            createSidebar(view, new IContentStatusListener() {

                                @Override
                                public void onContentLoaded() {

                                    LinearLayout sidebar = (LinearLayout) view.findViewById(R.id.secondContentWrapper);
                                    sidebar.setVisibility(View.INVISIBLE);

                                    Animation.AnimationListener listener2 = new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            sidebar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                        }
                                    };

                                    AnimationUtil.slideInContent(getActivity(), sidebar, listener2);

                                }
                            }, NewsSidebarView.Boxes.TOPNEWS, NewsSidebarView.Boxes.REGIONEWS);
                        }
                    } else {
                        // Phones and tablets in portrait get the Hessen slider in the hessen
                        // section instead.
                        initHessen();
                    }
                }
            }
        };

        AnimationUtil.slideInContent(getActivity(), globalContainer, listener);
    }


    @Override
    protected void initData() {
    }

    private void initHessen() {

        // Needs overviewData to be set; its only caller is the branch that checks it.
        PagerContainer pager_container = (PagerContainer) hessen.findViewById(R.id.pager_container_topmeldungen);

        pager_container.setBackgroundResource(R.color.transparent);
        pager_container.setTrackingAction(R.string.ga_action_slider_regio);
        pager_container.setTrackingLabel(R.string.ga_label_slider_regio);
        pager_container.setScreenTrackingName(R.string.ga_screen_news_sport);

        ViewPager pager = pager_container.getViewPager();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int margins = getResources().getDimensionPixelSize(R.dimen.contentFragmentMarginLeftRight);
        // The pager is the display width minus both side margins. For example, 1080 px with 32 px
        // margins gives 1016 px.
        pager.getLayoutParams().width = width - 2 * margins;

        // The slider is fed from overviewData, not from getData(), which in this class holds the
        // sport list.
        RegioAdapter regio_adapter = new RegioAdapter(overviewData, regioClickHandler);
        pager.setAdapter(new InfinitePagerAdapter(regio_adapter));
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(15);
        pager.setClipChildren(false);

        // create page indicator
        ViewGroup pagina_container = (ViewGroup) hessen.findViewById(R.id.paginaContainer);
        // Clearing first keeps the indicator count equal to the page count when a later updateGui
        // rebuilds the slider.
        pagina_container.removeAllViews();
        pager_container.setPaginaContainer(pagina_container);

        // One indicator per page counted by getRealCount of the wrapping adapter.
        for (int i = 0; i < ((InfinitePagerAdapter) pager.getAdapter()).getRealCount(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.slider_page_indicator);
            imageView.setBackgroundResource(R.drawable.pagina_border);
            pagina_container.addView(imageView);
        }
        // The first indicator is selected only when at least one page exists.
        if (pagina_container != null && pagina_container.getChildCount() > 0) {
            View pagina = pagina_container.getChildAt(0);
            pagina.setSelected(true);
        }
    }

    private class DownloadSportTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, List<NewsItemVO>> {

        @Override
        public List<NewsItemVO> loadDataInBackground(boolean syncDataReceived, Void... params) {
            android.app.Activity activity = getActivity();
            // The fragment may be detached before the background work runs. Returning null then is
            // handled by the detached check or the error branch in updateGuiForData.
            if (activity == null) {
                return null;
            }
            boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
            SportDAO sportDAO = new SportDAO(activity, isTablet, syncDataReceived);
            return sportDAO.getData();
        }

        @Override
        public void updateGuiForData(List<NewsItemVO> data) {
            // Results that arrive after detach are dropped; the next onStart downloads again.
            if (!isAdded()) {
                return;
            }
            // An empty list counts as missing data. For example, a response with zero sport items
            // shows the error page rather than an empty screen.
            if (data != null && !data.isEmpty()) {
                setData(data);
                updateGui();
            } else {
                displayErrorPage();
            }
        }

        @Override
        public void onFailed() {
            displayErrorPage();
        }

        @Override
        public String getProgressText() {
            return null;
        }
    }

    private class DownloadNewsOverviewCallbacks implements IAsyncDownloadTaskCallbacks<Void, NewsOverviewVO> {

        @Override
        public NewsOverviewVO loadDataInBackground(boolean syncDataReceived, Void... params) {
            NewsOverviewDAO dao = new NewsOverviewDAO(getActivity(), false, syncDataReceived);
            // Fetches the overview with its topics through getDataWithTopics, not the plain
            // getData that the regional page uses.
            return dao.getDataWithTopics();
        }

        @Override
        public void updateGuiForData(NewsOverviewVO data) {
            // A null overview is ignored. The sport list stays without the Hessen part and no
            // error page is shown, while onFailed shows one only if the sport list is missing.
            if (data != null && isAdded()) {
                overviewData = data;
                updateGui();
            }
        }

        @Override
        public void onFailed() {
            // Checks getData(), the sport list from the other download. If that download is still
            // pending at this point, the error page is shown as well.
            if (getData() == null) {
                displayErrorPage();
            }
        }

        @Override
        public String getProgressText() {
            return null;
        }
    }
}
