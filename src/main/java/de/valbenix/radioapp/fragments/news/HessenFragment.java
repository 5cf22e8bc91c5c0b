/*
 * Shows the Hessen regional news overview: a banner ad, then for each region a title row and one
 * teaser card, where a tap on either opens that region's category fragment. onStart rebuilds the
 * breadcrumb, preloads a back-navigation ad and starts an AsyncDownloadTask whose callbacks load a
 * NewsOverviewVO through NewsOverviewDAO, store it with setData and call updateGui when a view
 * exists. onCreateView also calls updateGui, so data kept by the retained instance is drawn at
 * once while a first visit waits for the download. On a landscape tablet a region titles sidebar
 * is added, and its scroll container is shown only after the sidebar reports its content loaded.
 */
package de.valbenix.radioapp.fragments.news;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.model.IContentStatusListener;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.news.NewsOverviewVO;
import de.valbenix.radioapp.model.news.RegioNewsItemVO;
import de.valbenix.radioapp.model.news.dao.NewsOverviewDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.ContentBlockSpacingUtil;
import de.valbenix.radioapp.util.view.SpannableHelper;

import java.util.List;

public class HessenFragment extends BaseNewsFragment<NewsOverviewVO> {

    /**
     * Region list container; initUI casts it to LinearLayout, clears it and refills it.
     */
    private ViewGroup hessenWrapper;

    /**
     * These fields are separate from the base class's view and inflater of the same names; the
     * methods of this class read these ones.
     */
    private LayoutInflater inflater;
    private View view;
    private View globalContainer = null;
    private View loadView = null;
    private LinearLayout contentWrapper = null;
    private View sndContentWrapperSV = null;

    public HessenFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();

        // The host activity must implement IMainActivity; the breadcrumb becomes NACHRICHTEN,
        // linking to the topnews page, followed by HESSEN.
        final IMenuFragment menu = ((IMainActivity) this.getActivity()).getMenu();

        if (menu != null) {
            menu.clearBreadCrumb();

            final SmartLink smartLink = new SmartLink.Builder()
                    .setPageID("topnews")
                    .build();
            menu.addItemToBreadCrumb(new BreadCrumbItemVO("NACHRICHTEN", smartLink));

            menu.addItemToBreadCrumb("HESSEN");
            menu.showBreadCrumb();
        }


        // A new download starts on every onStart, so each return to the screen reloads the
        // overview and redraws it on success.
        AsyncDownloadTask<Void, Void, NewsOverviewVO> downloadTask = new AsyncDownloadTask<>(getActivity(),
                new DownloadNewsOverviewCallbacks()
        );

        downloadTask.execute();

        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_nachrichten_hessen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_news_hessen, null);
        this.inflater = inflater;

        hessenWrapper = (ViewGroup) view.findViewById(R.id.news_hessen_wrapper);

        this.sndContentWrapperSV = view.findViewById(R.id.sv_secondContentWrapper);
        // The sidebar scroll view starts invisible; only the sidebar's onContentLoaded callback
        // shows it.
        if (sndContentWrapperSV != null)
            sndContentWrapperSV.setVisibility(View.INVISIBLE);

        globalContainer = view.findViewById(R.id.fragment_news_hessen_sv_globalContainer);
        loadView = view.findViewById(R.id.fragment_news_base_sw_loadingScreen);
        contentWrapper = (LinearLayout) view.findViewById(R.id.fragment_news_hessen_content_wrapper);
        // Kept hidden until updateGui hands it to startContentAnimation together with the loading
        // view.
        contentWrapper.setVisibility(View.GONE);

        // Draws immediately when retained data exists; otherwise updateGui returns at once and the
        // download callback draws later.
        updateGui();

        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_news_hesse);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_news_hesse);

        return this.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling view also makes updateGuiForData skip updateGui while no view exists; the data
        // stays stored for the next onCreateView.
        if (this.view != null) {
            this.view = null;
        }
        if (this.inflater != null) {
            this.inflater = null;
        }
        if (this.globalContainer != null) {
            this.globalContainer = null;
        }
        if (this.loadView != null) {
            this.loadView = null;
        }
    }

    /**
     * Builds the teaser card for one region from the layout2_hessen template; it differs from the
     * base method of the same name by its parameters and opens the category fragment on tap
     * instead of an article.
     */
    private View createRegionewsView(String headline, String teasertext, ScaledImageVO image, final String category) {
        View regionewsView = inflater.inflate(R.layout.layout2_hessen, null);

        // set headline
        ((TextView) regionewsView.findViewById(R.id.layout2_headline)).setText(Html.fromHtml(headline));
        // set teasertext
        ((TextView) regionewsView.findViewById(R.id.layout2_teasertext)).setText(SpannableHelper.trim(Html.fromHtml(teasertext)));

        // set image
        loadImageAsync(regionewsView, R.id.layout2_image, image, "MEDIUM");
        regionewsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HessenFragment.this.openRegioFragment(category);
            }
        });
        return regionewsView;
    }

    /**
     * The category string is used as the fragment name; without a fragment controller the tap does
     * nothing.
     */
    private void openRegioFragment(final String category) {
        final IFragmentController fragmentController = HessenFragment.this.getFragmentController();
        if (fragmentController != null) {
            fragmentController.createFragmentByName(category, null, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Updates all UI elements.
     */
    @Override
    protected void updateGui() {
        // Returns while no data has arrived; both onCreateView and the download callback call this
        // method.
        if (getData() == null) {
            return;
        }
        contentWrapper.setVisibility(View.INVISIBLE);

        initUI();

        // The sidebar needs both the isTablet resource flag and landscape orientation, so a tablet
        // in portrait or a phone in landscape gets none.
        boolean isTablet = this.getActivity().getResources().getBoolean(R.bool.isTablet);
        boolean isLandscape = (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        if (isTablet && isLandscape) {
            createSidebar(this.view, new IContentStatusListener() {
                @Override
                public void onContentLoaded() {
                    if (sndContentWrapperSV != null)
                        sndContentWrapperSV.setVisibility(View.VISIBLE);
                }
            }, NewsSidebarView.Boxes.REGIONEWSTITLES);
        }

        // start content reveal animation
        startContentAnimation(contentWrapper, loadView);
    }

    private void initUI() {
        // Clears the wrapper first, so repeated updateGui calls rebuild the list instead of adding
        // duplicate rows.
        List<RegioNewsItemVO> regioNewsList = getData().getRegionews();
        LinearLayout regionewsWrapper = (LinearLayout) hessenWrapper;
        regionewsWrapper.removeAllViews();

        // add region news headline if regionews list is not empty
        if (regioNewsList.size() > 0) {
            // create region news view
            for (int i = 0; i < regioNewsList.size(); i++) {
                // The banner is added once, before the first region, and only when the list has
                // entries.
                if (i == 0) {
                    BannerFrameView bannerFrameView2 = BannerFrameView.inflateAndAdd(regionewsWrapper);
                    bannerFrameView2.setAdvertisementCategory(R.string.ad_nachrichten_hessen);
                    bannerFrameView2.load(getActivity());
                }

                final RegioNewsItemVO regionewsItem = regioNewsList.get(i);

                View regionewsView = inflater.inflate(R.layout.news_base_title, null);

                // set region news headline
                ((TextView) regionewsView.findViewById(R.id.baseTitle))
                        .setText(this.interceptHeadlineByTarget(regionewsItem.getDisplayName())
                                + getResources().getString(R.string.nachrichten_topmeldungen_hessen_news));

                regionewsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The category is read from the item when tapped and opened as a fragment,
                        // the same target as the teaser card.
                        HessenFragment.this.openRegioFragment(regionewsItem.getNewsItem().getCategory());
                    }
                });


                // The title row gets side margins, while the teaser card below gets side padding.
                ContentBlockSpacingUtil.applyMarginLeftRight(getActivity(), regionewsView);
                // add regionews view to content wrapper
                String regionewsItemHeadline = regionewsItem.getNewsItem().getHeadline();
                String regionewsItemTeaserext = regionewsItem.getNewsItem().getTeasertext();
                ScaledImageVO regionewsItemImage = regionewsItem.getNewsItem().getImage();

                String category = regionewsItem.getNewsItem().getCategory();
                // Each region adds two children in order: title row first, then teaser card.
                regionewsWrapper.addView(regionewsView);
                View regionewsView2 = this.createRegionewsView(regionewsItemHeadline, regionewsItemTeaserext, regionewsItemImage, category);
                // remove padding for last layout2 from regionews
                if (i == regioNewsList.size() - 1) {
                    // Only the last card loses its bottom padding; with three regions only the
                    // third does, and left, top and right padding stay as inflated.
                    regionewsView2.setPadding(
                            regionewsView2.getPaddingLeft(),
                            regionewsView2.getPaddingTop(),
                            regionewsView2.getPaddingRight(),
                            0
                    );
                }

                ContentBlockSpacingUtil.applyPaddingLeftRight(getActivity(), regionewsView2);
                regionewsWrapper.addView(regionewsView2);
            }

        }

    }

    @Override
    protected String getImageFolder() {
        // Matches the news image folder of the base news screens.
        return "news";
    }

    @Override
    protected void initData() {
    }

    @Override
    public void openArticle(String category, int id) {
    }


    private class DownloadNewsOverviewCallbacks implements IAsyncDownloadTaskCallbacks<Void, NewsOverviewVO> {
        @Override
        public void onFailed() {
            // A failed download shows the error page instead of the content.
            displayErrorPage();
        }

        @Override
        public NewsOverviewVO loadDataInBackground(boolean isUpdate, Void... arg1) {
            // isUpdate from the task is passed to the DAO along with a fixed false flag.
            return new NewsOverviewDAO(getActivity(), false, isUpdate).getData();
        }

        @Override
        public void updateGuiForData(NewsOverviewVO newsOverview) {
            // A null result is ignored and keeps any earlier data; data is stored only while the
            // fragment is added and drawn only if the view still exists, otherwise the next
            // onCreateView draws it.
            if (newsOverview != null) {
                if (isAdded()) {
                    setData(newsOverview);
                    if (view != null) {
                        updateGui();
                    }
                }
            }
        }

        @Override
        public String getProgressText() {
            // Returns null, so no progress text is provided to the task.
            return null;
        }
    }

}
