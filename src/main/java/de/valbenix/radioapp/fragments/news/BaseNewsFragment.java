/*
 * Shared base for news screens that keeps one data object of type TDataObject, turns lists of
 * NewsItemVO into inflated teaser rows, and builds sidebars inside secondContentWrapper.
 * Subclasses prepare data in initData or store it later with setData, draw it in updateGui, and
 * decide where an article tap leads by implementing openArticle. Up to two sidebar views are kept
 * in fields so that their media players are attached in onStart and detached in onStop and
 * onDetach. Each navigation helper here builds a SmartLink or fragment name and skips the jump
 * when getFragmentController returns null.
 */
package de.valbenix.radioapp.fragments.news;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.model.IContentStatusListener;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.news.RegioNewsItemVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.SocialMediaView;
import de.valbenix.radioapp.view.textview.FontedTextView;

import java.util.List;

/**
 * TDataObject is the model a subclass loads; because the instance is retained it survives
 * orientation changes and is only dropped in onDestroy.
 */
public abstract class BaseNewsFragment<TDataObject> extends BaseTypefacedFragment {

    /**
     * Never assigned in this class: displayNews and createRegionewsView use inflater and
     * createSidebar(Boxes...) uses view, so a subclass must set them before calling those methods.
     */
    protected View view;
    protected LayoutInflater inflater;
    private TDataObject m_data = null;
    /**
     * Two sidebar slots: the first is filled by createSidebar(View, ...), the second by
     * createSidebar(Boxes...); before either slot is refilled, the old sidebar's media players are
     * detached.
     */
    private NewsSidebarView newsSidebarView1;
    private NewsSidebarView newsSidebarView2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching here as well as in onStop is harmless for empty slots, because each helper
        // checks its field for null first.
        detachNewsSidebarView1();
        detachNewsSidebarView2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set retainInstance to avoid onDestroy() / onCreate() calls during orientation change
        setRetainInstance(true);
        // With the instance retained, onCreate and therefore initData run once per fragment
        // instance and not again on rotation.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, getData returns null, which the subclasses' updateGui checks treat as
        // "nothing to draw".
        m_data = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Convenience overloads: a null layoutParams keeps each row's inflated parameters, and a false
     * flag routes taps to openArticle instead of the magazine page.
     */
    protected void displayNews(LinearLayout contentWrapper, List<NewsItemVO> newsItemList,
                               boolean display_margin_right) {

        displayNews(contentWrapper, newsItemList, null, display_margin_right);
    }

    protected void displayNews(LinearLayout contentWrapper, List<NewsItemVO> newsItemList) {

        displayNews(contentWrapper, newsItemList, null, false);
    }

    protected void displayNews(final LinearLayout contentWrapper, List<NewsItemVO> newsItemList, LinearLayout.LayoutParams layoutParams) {

        displayNews(contentWrapper, newsItemList, layoutParams, false);
    }

    /**
     * Appends one row per item, in list order, to contentWrapper; the item's layout number picks
     * the template: 1 is the large teaser with at most four teaser lines and a size-dependent
     * image, 2 a teaser with a medium image, 3 text only. Items with any other layout value add
     * nothing, and an empty list adds no rows.
     */
    protected void displayNews(final LinearLayout contentWrapper, List<NewsItemVO> newsItemList, LinearLayout.LayoutParams layoutParams,
                               final boolean i_display_margin_right) {

        for (int i = 0; i < newsItemList.size(); i++) {
            final NewsItemVO newsItem = newsItemList.get(i);
            final int position = i;

            View layoutView = null;

            switch (newsItem.getLayout()) {
                case 1:
                    layoutView = inflater.inflate(R.layout.layout1, null);
                    // Only layout 1 hides the headline view when the headline is null or empty;
                    // layouts 2 and 3 pass it straight to Html.fromHtml.
                    if (newsItem.getHeadline() == null || newsItem.getHeadline().isEmpty()) {
                        layoutView.findViewById(R.id.layout1_headline).setVisibility(View.GONE);
                    } else {
                        ((TextView) layoutView.findViewById(R.id.layout1_headline)).setText(Html.fromHtml(newsItem.getHeadline()));
                    }
                    ((FontedTextView) layoutView.findViewById(R.id.layout1_teasertext)).setTextAndMaxLines(SpannableHelper.trim(Html.fromHtml(newsItem.getTeasertext())), 4);

                    // Example: on a tablet the BIG image URI is requested, otherwise MEDIUM; the
                    // big teaser placeholder drawable is passed along for the load.
                    ScaledImageVO.ImageSize imageSize = ScaledImageVO.ImageSize.MEDIUM;
                    if (this.isTablet()) {
                        imageSize = ScaledImageVO.ImageSize.BIG;
                    }

                    final ImageView imageView = (ImageView) layoutView.findViewById(R.id.layout1_image);
                    this.loadImageAsync(imageView, newsItem.getImage().getImageUri(imageSize), R.drawable.placeholder_teaser_big);
                    break;

                case 2:
                    layoutView = inflater.inflate(R.layout.layout2, null);
                    View dottedLine_layout2 = layoutView.findViewById(R.id.dottedLine);
                    // The dotted divider is switched to software rendering before its visibility
                    // is decided.
                    dottedLine_layout2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    // position counts every item in the list, not only layout-2 items, so the
                    // divider is hidden only when this row is the very first item; a layout-2 item
                    // at index 1 keeps it.
                    if (position == 0) {
                        dottedLine_layout2.setVisibility(View.GONE);
                    }
                    ((TextView) layoutView.findViewById(R.id.layout2_headline)).setText(Html.fromHtml(newsItem.getHeadline()));
                    ((FontedTextView) layoutView.findViewById(R.id.layout2_teasertext)).setText(SpannableHelper.trim(Html.fromHtml(newsItem.getTeasertext())));
                    // Unlike layout 1, the image object and the size name MEDIUM are handed over,
                    // leaving URI resolution to the overload.
                    this.loadImageAsync(layoutView, R.id.layout2_image, newsItem.getImage(), "MEDIUM");
                    break;

                case 3:
                    layoutView = inflater.inflate(R.layout.layout3, null);
                    View dottedLine_layout3 = layoutView.findViewById(R.id.dottedLine);
                    dottedLine_layout3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    if (position == 0) {
                        dottedLine_layout3.setVisibility(View.GONE);
                    }
                    ((TextView) layoutView.findViewById(R.id.layout3_headline)).setText(Html.fromHtml(newsItem.getHeadline()));
                    ((FontedTextView) layoutView.findViewById(R.id.layout3_teasertext)).setText(SpannableHelper.trim(Html.fromHtml(newsItem.getTeasertext())));
                    break;
            }
            // layoutView stays null for unknown layout values, which skips the row entirely.
            if (layoutView != null) {
                if (layoutParams != null) {
                    // The same LayoutParams instance is set on every row when one is given.
                    layoutView.setLayoutParams(layoutParams);
                }

                // The lambda captures this row's item and the flag: true opens the magazine detail
                // page with the id only, false passes category and id to the subclass's
                // openArticle.
                layoutView.setOnClickListener(view -> {
                    if (i_display_margin_right) {
                        openMagazineDetailPage(newsItem.getId());
                    } else {
                        openArticle(newsItem.getCategory(), newsItem.getId());
                    }
                });
                contentWrapper.addView(layoutView);
            }
        }
    }

    /**
     * Called once from onCreate; a subclass may leave it empty and supply data later through
     * setData.
     */
    protected abstract void initData();

    /**
     * Each subclass names its image folder here; HessenFragment returns "news".
     */
    protected abstract String getImageFolder();

    /**
     * Redraws the subclass's views from getData.
     */
    protected abstract void updateGui();

    /***
     * Opens the detail page of a magazine article.
     *
     * @param id - article id.
     */
    protected void openMagazineDetailPage(int id) {
        final IFragmentController fragmentController = this.getFragmentController();
        if (fragmentController != null) {
            // Magazine links always use the page id and category "magazin"; only the article id
            // varies.
            final SmartLink smartLink = new SmartLink.Builder()
                    .setPageID("magazin")
                    .setCategory("magazin")
                    .setArticleID(id)
                    .build();
            fragmentController.openSmartLink(smartLink);
        }
    }

    public abstract void openArticle(final String category, final int id);

    protected void openHessenArticle(final String category, final int id) {
        final IFragmentController fragmentController = this.getFragmentController();
        if (fragmentController != null) {
            // Same link shape as openNewsArticle, but on the page "hessen" with the caller's
            // category.
            final SmartLink smartLink = new SmartLink.Builder()
                    .setPageID("hessen")
                    .setCategory(category)
                    .setArticleID(id)
                    .build();
            fragmentController.openSmartLink(smartLink);
        }
    }

    protected void openNewsArticle(final String category, final int id) {
        final IFragmentController fragmentController = this.getFragmentController();
        if (fragmentController != null) {
            // Opens an article on the page "news"; regioClickHandler uses this for content taps.
            final SmartLink smartLink = new SmartLink.Builder()
                    .setPageID("news")
                    .setCategory(category)
                    .setArticleID(id)
                    .build();
            fragmentController.openSmartLink(smartLink);
        }
    }

    protected TDataObject getData() {
        // Null until setData is called and again after onDestroy.
        return m_data;
    }

    /***
     * Create regio view.
     *
     * @return regio view.
     */
    protected View createRegionewsView(int position, List<RegioNewsItemVO> regioNewsList) {
        // Builds one pager card for the entry at position: title from the display name plus the
        // Hessen news suffix string, then headline, teaser and medium image of its news item.
        // position must be a valid index into regioNewsList.
        final String displayName = regioNewsList.get(position).getDisplayName();
        final String headline = regioNewsList.get(position).getNewsItem().getHeadline();
        final String teasertext = regioNewsList.get(position).getNewsItem().getTeasertext();

        View regionewsView = inflater.inflate(R.layout.layout2_pager, null);
        final View view_title = regionewsView.findViewById(R.id.preview_pager_title);
        final View ll_wrapper_preview_pager = regionewsView.findViewById(R.id.ll_wrapper_preview_pager);

        // set displayName headline
        ((TextView) regionewsView.findViewById(R.id.baseTitle)).setText(
                this.interceptHeadlineByTarget(displayName)
                        + this.getResources().getString(R.string.nachrichten_topmeldungen_hessen_news)
        );

        // set headline
        ((TextView) regionewsView.findViewById(R.id.layout2_headline)).setText(Html.fromHtml(headline));

        // set teasertext
        ((TextView) regionewsView.findViewById(R.id.layout2_teasertext)).setText(SpannableHelper.trim(Html.fromHtml(teasertext)));

        // set image
        this.loadImageAsync(regionewsView, R.id.layout2_image, regioNewsList.get(position).getNewsItem().getImage(), "MEDIUM");

        // One listener serves both clickable areas and tells them apart by view id; the list is
        // read again at tap time, so a later change to the list changes what a tap opens.
        View.OnClickListener clickLisener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final NewsItemVO newsItem = regioNewsList.get(position).getNewsItem();
                final String category = newsItem.getCategory();
                switch (view.getId()) {
                    case R.id.ll_wrapper_preview_pager:
                        final NewsItemVO item = regioNewsList.get(position).getNewsItem();
                        // The card body hands category and id to the subclass's openArticle.
                        BaseNewsFragment.this.openArticle(category, item.getId());
                        break;

                    case R.id.preview_pager_title:
                        final IFragmentController fragmentController = BaseNewsFragment.this.getFragmentController();
                        if (fragmentController != null) {
                            // The title tap treats the category string as a fragment name and
                            // opens that fragment.
                            fragmentController.createFragmentByName(category, null, true);
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        ll_wrapper_preview_pager.setOnClickListener(clickLisener);
        view_title.setOnClickListener(clickLisener);

        return regionewsView;
    }

    /**
     * Only stores the object; callers must run updateGui themselves to redraw.
     */
    protected void setData(TDataObject m_data) {
        this.m_data = m_data;
    }

    protected void createSidebar(View view, NewsSidebarView.Boxes... boxes) {
        this.createSidebar(view, null, boxes);
    }

    protected void createSidebar(View view, final IContentStatusListener contentStatusListener, NewsSidebarView.Boxes... boxes) {
        LinearLayout secondContentWrapper = (LinearLayout) view.findViewById(R.id.secondContentWrapper);
        // Layouts without secondContentWrapper get no sidebar and no change to the first slot.
        if (secondContentWrapper == null) return;

        // While not added, the old children stay and the new sidebar is appended after them.
        if (this.isAdded()) {
            secondContentWrapper.removeAllViews();
        }

        // The old sidebar's players are detached before the field is overwritten, otherwise they
        // would stay attached with no reference left to detach them later.
        detachNewsSidebarView1();

        this.newsSidebarView1 = NewsSidebarView.createSidebar(secondContentWrapper, this.getActivity(), this, contentStatusListener, boxes);
        secondContentWrapper.addView(this.newsSidebarView1);
    }

    private void attachNewsSidebarView1() {
        if (newsSidebarView1 != null) {
            Log.i("BaseNewsFragment", "attachNewsSidebarView1 / radioListener");
            // Passes the current activity; both slots use the same activity in attach and detach.
            newsSidebarView1.attachMediaPlayers(getActivity());
        }
    }

    private void attachNewsSidebarView2() {
        if (newsSidebarView2 != null) {
            Log.i("BaseNewsFragment", "attachNewsSidebarView2 / radioListener");
            newsSidebarView2.attachMediaPlayers(getActivity());
        }
    }

    private void detachNewsSidebarView1() {
        if (newsSidebarView1 != null) {
            Log.i("BaseNewsFragment", "detachNewsSidebarView1 / radioListener");
            newsSidebarView1.detachMediaPlayers(getActivity());
        }
    }

    private void detachNewsSidebarView2() {
        if (newsSidebarView2 != null) {
            Log.i("BaseNewsFragment", "detachNewsSidebarView2 / radioListener");
            newsSidebarView2.detachMediaPlayers(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach in onStart and detach in onStop bind the players to the period in which the
        // fragment is started.
        attachNewsSidebarView1();
        attachNewsSidebarView2();
    }

    @Override
    public void onStop() {
        super.onStop();
        detachNewsSidebarView1();
        detachNewsSidebarView2();
    }

    /**
     * Unlike the other overload, this one needs view to be set and to contain
     * secondContentWrapper, makes the wrapper visible and appends the second sidebar without
     * clearing it, so an existing first sidebar stays.
     */
    protected void createSidebar(NewsSidebarView.Boxes... boxes) {
        LinearLayout secondContentWrapper = (LinearLayout) view.findViewById(R.id.secondContentWrapper);
        secondContentWrapper.setVisibility(View.VISIBLE);

        detachNewsSidebarView2();

        this.newsSidebarView2 = NewsSidebarView.createSidebar(secondContentWrapper, this.getActivity(), this, boxes);
        secondContentWrapper.addView(this.newsSidebarView2);
    }

    @Override
    public void initSocialMedia(ViewGroup socialMediaWrapper, SocialMediaVO socialMedia) {
        // Does nothing when either argument is null; otherwise the wrapper is emptied before
        // SocialMediaView.Builder fills it from the model.
        if (socialMediaWrapper != null && socialMedia != null) {
            socialMediaWrapper.removeAllViews();
            new SocialMediaView.Builder
                    (socialMediaWrapper)
                    .fromSocialMediaVO(socialMedia)
                    .build();
        }
    }

    /**
     * Handler for region adapters: a title tap opens the page named by the item's category, a
     * content tap opens the item on the news page; null items and null categories are ignored.
     */
    protected final RegioAdapter.ClickHandler regioClickHandler = new RegioAdapter.ClickHandler() {
        @Override
        public void onTitle(final NewsItemVO item) {
            if (item == null) {
                return;
            }

            final String category = item.getCategory();

            if (category == null) {
                return;
            }

            final IFragmentController fragmentController = BaseNewsFragment.this.getFragmentController();
            if (fragmentController != null) {
                final SmartLink smartLink = new SmartLink.Builder()
                        .setPageID(category)
                        .build();
                fragmentController.openSmartLink(smartLink);
            }
        }

        @Override
        public void onContent(NewsItemVO item) {
            if (item == null) {
                return;
            }

            final String category = item.getCategory();
            if (category == null) {
                return;
            }

            BaseNewsFragment.this.openNewsArticle(category, item.getId());
        }
    };


}
