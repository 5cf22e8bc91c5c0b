/*
 * Shows the magazine topic page. onStart sets the News > Magazin breadcrumb and starts a download
 * whose callbacks fetch the magazine articles and a news overview with topics. When both arrive,
 * updateGuiForData stores the articles and calls updateGui. That lays out the list, loads the
 * banner and slides the content in. Once the slide-in ends, landscape tablets get a sidebar with
 * audio, top and regional news boxes; all other devices get a paging regional-news slider built
 * from the stored newsOverview. newsOverview is the state shared between the background load and
 * the slider.
 */
package de.valbenix.radioapp.fragments.topics;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.news.NewsSidebarView;
import de.valbenix.radioapp.model.IContentStatusListener;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.news.NewsOverviewVO;
import de.valbenix.radioapp.model.news.RegioNewsItemVO;
import de.valbenix.radioapp.model.news.dao.NewsOverviewDAO;
import de.valbenix.radioapp.model.news.dao.TopicsDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.ContentBlockSpacingUtil;
import de.valbenix.radioapp.view.pager.InfinitePagerAdapter;
import de.valbenix.radioapp.view.pager.PagerContainer;

import java.util.ArrayList;
import java.util.List;

public class MagazinFragment extends BaseTopicsFragment<List<NewsItemVO>> {
    private BannerFrameView bannerView;
    private View rootView; // Used for updating advertisement
    /**
     * Written by loadDataInBackground; updateGuiForData treats it being null as a failed load.
     */
    private NewsOverviewVO newsOverview; // stores the news overview used by the regio pager slider

    /**
     * Hides the base class's isTablet field within this class. It is set in onCreate so that the
     * background load can pass it to NewsOverviewDAO.
     */
    private boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_news_magazin);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_news_magazin);

        // The base call shows the loading screen and calls updateGui, which returns early because
        // no data has been set yet.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        View hessenView = rootView.findViewById(R.id.news_base_hessen);

        // needed for special tablet behavior
        boolean isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The regional block is hidden on landscape tablets because updateGui shows the sidebar
        // there instead of the slider.
        if (getResources().getBoolean(R.bool.isTablet) && isLandscape) {
            hessenView.setVisibility(View.GONE);
        }
        bannerView = (BannerFrameView) rootView.findViewById(R.id.banner_frame_view1);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() instanceof IMainActivity) {
            IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
            if (menu != null) {
                updateBreadCrumb();
                menu.showBreadCrumb();
            }
        }

        // A new download starts on every onStart, so the page reloads each time the fragment
        // becomes visible again.
        AsyncDownloadTask<Void, Void, List<NewsItemVO>> downloadTask = new AsyncDownloadTask<Void, Void, List<NewsItemVO>>(
                this.getActivity(), new DownloadFilesTaskCallbacks());
        downloadTask.execute();

        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_nachrichten_magazin);
    }

    private void updateBreadCrumb() {
        if (getActivity() instanceof IMainActivity) {
            IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
            if (menu != null) {
                // Clearing before adding keeps the trail at exactly News then Magazin, even after
                // repeated starts.
                menu.clearBreadCrumb();
                // add news and magazin breadcrumb
                SmartLink newsLink = new SmartLink.Builder().setPageID("topnews").build();
                BreadCrumbItemVO newsItem = new BreadCrumbItemVO(getString(R.string.breadcrumb_label_news), newsLink);

                SmartLink magazinLink = new SmartLink.Builder().setPageID("magazin").build();
                BreadCrumbItemVO magazinItem = new BreadCrumbItemVO(getString(R.string.breadcrumb_label_topic_magazin),
                        magazinLink);

                menu.addItemToBreadCrumb(newsItem);
                menu.addItemToBreadCrumb(magazinItem);
            }
        }
    }

    /**
     * Needs newsOverview to be set. It is reached only through updateGui after updateGuiForData
     * has checked that field is not null.
     */
    private void initHessenSlider() {
        PagerContainer pContainer = (PagerContainer) parentView.findViewById(R.id.news_base_hessen_pager_container);
        pContainer.setVisibility(View.VISIBLE);

        pContainer.setBackgroundResource(R.color.transparent);


        pContainer.setTrackingAction(R.string.ga_action_slider_regio);
        pContainer.setTrackingLabel(R.string.ga_label_slider_regio);
        pContainer.setScreenTrackingName(R.string.ga_screen_news_magazin);

        ViewPager pager = pContainer.getViewPager();

        // Page width is the display width minus the left and right content margins. For example,
        // 1080 px with a 24 px margin gives 1032 px.
        int withoutDekoPx = getActivity().getWindowManager().getDefaultDisplay().getWidth()
                - 2 * getResources().getDimensionPixelSize(R.dimen.contentFragmentMarginLeftRight);
        pager.getLayoutParams().width = withoutDekoPx;

        RegioAdapter adapter = new RegioAdapter(newsOverview, regioClickHandler);


        // The infinite adapter wraps RegioAdapter, so getRealCount below gives the true number of
        // regional items, not the wrapped page count.
        pager.setAdapter(new InfinitePagerAdapter(adapter));
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(15);
        // Turning off child clipping lets pages draw beyond the pager's own bounds.
        pager.setClipChildren(false);


        LinearLayout paginaContainer = (LinearLayout) parentView.findViewById(R.id.paginaContainer);
        ContentBlockSpacingUtil.clearPaddingBottom(paginaContainer);

        // Old indicators are removed before new ones are built, so a repeated call does not
        // duplicate them.
        paginaContainer.removeAllViews();
        pContainer.setPaginaContainer(paginaContainer);
        // One indicator is added for each real item; for example, three regional items give three
        // indicators.
        for (int i = 0; i < ((InfinitePagerAdapter) pager.getAdapter()).getRealCount(); i++) {
            ImageView ivPage = new ImageView(getActivity());
            ivPage.setImageResource(R.drawable.slider_page_indicator);
            ivPage.setBackgroundResource(R.drawable.pagina_border);
            paginaContainer.addView(ivPage);
        }
        // Marks the first indicator only when there is at least one regional item.
        if (paginaContainer.getChildCount() > 0) {
            paginaContainer.getChildAt(0).setSelected(true);
        }

        View contentContainerRight = parentView.findViewById(R.id.secondContentWrapper);
        // The right-hand column is used only by the landscape tablet sidebar, so it is hidden
        // wherever the slider is shown.
        contentContainerRight.setVisibility(View.GONE);

        // Overwrite the padding values from the xml.
        parentView.findViewById(R.id.news_base_hessen).setPadding(0, 0, 0, 0);
    }

    @Override
    protected View createRegionewsView(final int position, final List<RegioNewsItemVO> data) {
        String title = data.get(position).getDisplayName();
        String headline = data.get(position).getNewsItem().getHeadline();
        String text = data.get(position).getNewsItem().getTeasertext();

        View child;
        child = inflater.inflate(R.layout.layout2_pager, null);
        TextView categoryTitle = (TextView) child.findViewById(R.id.baseTitle);

        categoryTitle.setText(interceptHeadlineByTarget(title) + getResources().getString(R.string.nachrichten_topmeldungen_hessen_news));

        TextView headlineLayout2 = (TextView) child.findViewById(R.id.layout2_headline);
        headlineLayout2.setText(Html.fromHtml(headline));
        TextView tiralyText = (TextView) child.findViewById(R.id.layout2_teasertext);
        tiralyText.setText(Html.fromHtml(text));

        loadImageAsync(child, R.id.layout2_image, data.get(position).getNewsItem().getImage(), "MEDIUM");

        child.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openHessenArticle(data.get(position).getNewsItem().getCategory(),
                        data.get(position).getNewsItem().getId());


            }
        });

        return child;
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    protected void initTopics(List<NewsItemVO> articles, String headertext) {
        LinearLayout wrapper = (LinearLayout) parentView.findViewById(R.id.newsBaseWrapper);
        wrapper.removeAllViews();

        wrapper.addView(createTitleView(headertext, inflater));

        displayNews(wrapper, articles);
    }

    private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, List<NewsItemVO>> {

        @Override
        public void onFailed() {
            displayErrorPage();
        }

        @Override
        public List<NewsItemVO> loadDataInBackground(boolean refresh, Void... params) {
            // The DAO result replaces this empty list, so the method can return null when the DAO
            // yields nothing.
            List<NewsItemVO> news = new ArrayList<NewsItemVO>();
            // TopicsDAO always gets false as its second argument, while NewsOverviewDAO below
            // receives the real tablet flag.
            TopicsDAO dao = new TopicsDAO(getActivity(), false, "magazin", refresh);
            news = dao.getData();

            NewsOverviewDAO newsOverviewDao = new NewsOverviewDAO(getActivity(), isTablet, refresh);
            // Stored in the field rather than returned, because the callback's result type carries
            // only the article list.
            newsOverview = newsOverviewDao.getDataWithTopics();

            return news;
        }

        @Override
        public void updateGuiForData(List<NewsItemVO> data) {
            // Results that arrive after the fragment has been detached are dropped, since
            // resources and views are no longer usable.
            if (!isAdded()) {
                return;
            }
            // Both the articles and the overview are required, because the slider reads the
            // overview; if either is missing, the error page is shown instead.
            if (data != null && newsOverview != null) {
                setData(data);
                updateGui();
            } else {
                displayErrorPage();
            }
        }

        @Override
        public String getProgressText() {
            return "Magazin wird geladen...";
        }
    }

    @Override
    protected void updateGui() {
        // Returns early when onCreateView calls it before any data has been loaded.
        if (getData() == null) {
            return;
        }
        contentWrapper.setVisibility(View.INVISIBLE); // to get correct size


        initTopics(getData(), getResources().getString(R.string.nachrichten_topmeldungen_magazin_title));

        // Configure and initally load the ad if it's available
        BannerFrameView banner = (BannerFrameView) rootView.findViewById(R.id.banner_frame_view1);
        // The banner view may be absent from the layout, so banner setup is skipped without it.
        if (banner != null) {
            banner.setAdvertisementCategory(R.string.ad_nachrichten_magazin);
            banner.load(getActivity(), false);
        }


        AnimationUtil.slideInContent(getActivity(), contentWrapper, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                // The content stays invisible until the slide-in animation starts, then becomes
                // visible for the rest of the animation.
                contentWrapper.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isAdded()) { // to avoid a crash, if we are not added to an
                    // activity anymore
                    return;
                }
                if (loadView != null) {
                    loadView.setVisibility(View.GONE);
                }


                // The sidebar and slider are built only after the slide-in ends, so they appear
                // after the main list and only while the fragment is still attached.
                if (getActivity().getResources().getBoolean(R.bool.isTablet)
                        && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    final LinearLayout sndContentWrapper = (LinearLayout) parentView
                            .findViewById(R.id.secondContentWrapper);

                    // The sidebar column stays invisible until all its boxes report loaded, then
                    // slides in and becomes visible when that animation starts.
                    sndContentWrapper.setVisibility(View.INVISIBLE);
                    createSidebar(parentView, new IContentStatusListener() {

                        @Override
                        public void onContentLoaded() {

                            Animation.AnimationListener animationListener = new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    sndContentWrapper.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }
                            };

                            AnimationUtil.slideInContent(getActivity(), sndContentWrapper, animationListener);

                        }
                    }, NewsSidebarView.Boxes.AUDIONEWS, NewsSidebarView.Boxes.TOPNEWS,
                            NewsSidebarView.Boxes.REGIONEWS);
                } else {

                    initHessenSlider();
                }


                BannerFrameView banner = (BannerFrameView) rootView.findViewById(R.id.banner_frame_view1);
                if (banner != null) {
                    // Automatic banner visibility is enabled only after the content is fully laid
                    // out.
                    banner.updateAutomaticVisibility(true);
                }
            }
        });
    }

    @Override
    protected ScaledImageVO.ImageSize getDesiredImageSize(ImageView imageContainer, String imageSizeString) {
        String imgSizeString = (imageContainer.getTag() != null) ? imageContainer.getTag().toString() : imageSizeString;
        return ScaledImageVO.ImageSize.valueOf(imgSizeString == null || imgSizeString.trim().isEmpty() ? imageSizeString : imgSizeString);
    }

    @Override
    public void openArticle(String categoryName, int id) {
        // A null or empty category falls back to "magazin". For example, (null, 7) opens page
        // "magazin" with article 7, or "topic-magazin" when the base flag is set.
        categoryName = categoryName != null && !categoryName.isEmpty() ? categoryName : "magazin";
        super.openArticle(categoryName, id);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected String getImageFolder() {
        // Folder name handed to the base class for this page's images.
        return "topics";
    }
}
