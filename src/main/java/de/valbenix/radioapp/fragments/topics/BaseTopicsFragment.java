/*
 * Provides the shared screen for topic article lists on top of BaseNewsFragment. onCreateView
 * inflates the news layout, records the tablet and landscape flags, shows the loading screen,
 * hides the content and calls updateGui, which subclasses implement. Subclasses later call
 * initTopics with the loaded articles. On a landscape tablet the first article fills the main
 * column and the rest go to a sidebar; otherwise every article is listed in one column. Clicks on
 * articles go through openArticle, which turns category and id into a SmartLink for the activity's
 * fragment controller.
 */
package de.valbenix.radioapp.fragments.topics;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.fragments.news.BaseNewsFragment;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.SpannableHelper;

import java.util.List;

public abstract class BaseTopicsFragment<TDataObject> extends BaseNewsFragment<TDataObject> {

    @SuppressWarnings("unused")
    private static final String TAG = "BaseTopicsFragment";
    /**
     * Read from the isTablet resource in onCreateView; together with isLandscape it selects the
     * two-column layout in initTopics.
     */
    protected boolean isTablet;
    protected boolean isLandscape;
    /**
     * When true, openArticle prefixes the page id with "topic-". Nothing in this class sets it.
     */
    protected boolean isUnkownTopicPage;

    protected View contentWrapper = null;
    protected View loadView = null;
    protected View parentView;
    protected View contentContainer = null;
    /**
     * Right-hand column that initTopics fills with the sidebar articles on landscape tablets.
     */
    protected LinearLayout secondContentContainer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_news_base, container, false);
        // Kept so that initTopics and the sidebar code can inflate item views after onCreateView
        // has returned.
        this.inflater = inflater;

        this.isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        this.isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;


        secondContentContainer = (LinearLayout) parentView.findViewById(R.id.secondContentWrapper);

        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).disableNavigationSwipe(true);
        }

        // transition
        loadView = parentView.findViewById(R.id.fragment_news_base_sw_loadingScreen);
        // The loader stays visible and the content stays gone until a subclass reveals the content
        // once its data is ready.
        loadView.setVisibility(View.VISIBLE);
        contentWrapper = parentView.findViewById(R.id.fragment_news_base_content_wrapper);
        contentWrapper.setVisibility(View.GONE);

        contentContainer = parentView.findViewById(R.id.fragment_news_base_sv_globalContainer);

        // Runs before any download has finished, so updateGui implementations must cope with
        // having no data yet.
        updateGui();

        return parentView;
    }

    protected void initTopics(List<NewsItemVO> articles, String headertext) {
        LinearLayout wrapper = (LinearLayout) parentView.findViewById(R.id.newsBaseWrapper);
        // Clearing first lets initTopics run again on a refresh without stacking duplicate views.
        wrapper.removeAllViews();

        wrapper.addView(createTitleView(headertext, inflater));

        if (isTablet && isLandscape) {
            // The articles are copied so that removing the lead item does not shrink the caller's
            // list. The list must hold at least one item here, or remove(0) throws.
            List<NewsItemVO> contentNews = new ListVO<>();
            contentNews.addAll(articles);
            List<NewsItemVO> firstContentNews = new ListVO<>();
            firstContentNews.add(contentNews.remove(0));

            // Layout 1 marks the lead article for displayNews. With five articles, one goes to the
            // main column and four go to the sidebar.
            firstContentNews.get(0).setLayout(1);
            displayNews(wrapper, firstContentNews);

            secondContentContainer.removeAllViews();
            secondContentContainer.addView(createTitleView(inflater));
            displayNewsInSidebarTabletLandscape(secondContentContainer, contentNews);
        } else {
            displayNews(wrapper, articles);
        }
    }

    /**
     * Only items with layout 3 (text only) or layout 2 (with image) produce a view; items with any
     * other layout are skipped. All children share one LayoutParams instance with zero margins.
     */
    private void displayNewsInSidebarTabletLandscape(LinearLayout wrapper, List<NewsItemVO> data) {

        if (wrapper != null && data != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);

            for (int i = 0; i < data.size(); i++) {
                final NewsItemVO current = data.get(i);

                View child = null;
                final int layout = current.getLayout();

                switch (layout) {
                    case 3:
                        child = inflater.inflate(R.layout.layout3, null);

                        View dottedLineTSS = child.findViewById(R.id.dottedLine);
                        // i is the position in data, not the number of views added. A dotted
                        // separator appears above every layout-3 item except the one at index 0.
                        if (i > 0) {
                            dottedLineTSS.setVisibility(View.VISIBLE);
                        } else {
                            dottedLineTSS.setVisibility(View.GONE);
                        }

                        TextView headline1 = (TextView) child.findViewById(R.id.layout3_headline);
                        headline1.setText(Html.fromHtml(current.getHeadline()));
                        TextView teaserText = (TextView) child.findViewById(R.id.layout3_teasertext);
                        teaserText.setText(SpannableHelper.trim(Html.fromHtml(current.getTeasertext())));

                        break;
                    case 2:
                        child = inflater.inflate(R.layout.layout_list_preview, null);
                        View dottedLineB = child.findViewById(R.id.dottedLine);
                        // Sidebar image items never show the separator, whatever their position.
                        dottedLineB.setVisibility(View.GONE);

                        TextView headline = (TextView) child.findViewById(R.id.layout2_headline);
                        headline.setText(Html.fromHtml(current.getHeadline()));
                        TextView teaserText_TSS = (TextView) child.findViewById(R.id.layout2_teasertext);
                        teaserText_TSS.setText(SpannableHelper.trim(Html.fromHtml(current.getTeasertext())));

                        ScaledImageVO imageUrl = current.getImage();
                        // The image loads asynchronously at size "BIG", and getDesiredImageSize in
                        // a subclass may override that size.
                        loadImageAsync(child, R.id.layout2_image, imageUrl, "BIG");
                        break;
                }
                if (child != null) {
                    // set listener for open article
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openArticle(current.getCategory(), current.getId());
                        }
                    });
                    child.setLayoutParams(layoutParams);
                    wrapper.addView(child);
                }
            }
        }
    }

    protected View createTitleView(LayoutInflater inflater) {
        // The sidebar title is always "Kategorie".
        return createTitleView("Kategorie", inflater);
    }

    protected View createTitleView(String headertext, LayoutInflater inflater) {
        View child = inflater.inflate(R.layout.news_base_title, null);
        TextView categoryTitle = (TextView) child.findViewById(R.id.baseTitle);

        categoryTitle.setText(interceptHeadlineByTarget(headertext));
        ImageView categoryArrow = (ImageView) child.findViewById(R.id.baseArrow);
        categoryArrow.setVisibility(View.INVISIBLE); // to get correct width
        return child;
    }

    @Override
    public void openArticle(String categoryName, int id) {

        String categoryID = categoryName;

        if (isUnkownTopicPage) {
            categoryID = "topic-" + categoryID;
        }

        SmartLink smartLinkToOpen = new SmartLink.Builder().setPageID(categoryID).setCategory(categoryName).setArticleID(id).build();


        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).getFragmentController().openSmartLink(smartLinkToOpen);
        }
    }

    @Override
    abstract protected String getImageFolder();
}
