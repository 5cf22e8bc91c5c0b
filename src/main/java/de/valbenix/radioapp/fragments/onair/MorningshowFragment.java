/*
 * Builds the morning show screen. On each start a background download task fills a
 * MorningshowContent with topic items, CSS text and static content, and its callback stores the
 * result with setData and calls updateGui. updateGui lists the topics, loads the banner and starts
 * the content animation; the image slider and the description text are built later, in
 * onFinishedContentAnimation, and both read the stored data. The breadcrumb is rebuilt in onCreate
 * and on every onStart. descriptionViews records the description views placed in the layout, so
 * each rebuild detaches the old ones before adding new ones.
 */
package de.valbenix.radioapp.fragments.onair;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.adapter.imagepager.ImagePagerAdapter;
import de.valbenix.radioapp.adapter.imagepager.ImagePagerItemList;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.topics.BaseTopicsFragment;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.ExtendedScaledImageVO;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.news.MorningshowStaticContentVO;
import de.valbenix.radioapp.model.news.dao.MorningshowStaticContentDAO;
import de.valbenix.radioapp.model.news.dao.TopicsDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.ImageUtil;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.pager.InfinitePagerAdapter;
import de.valbenix.radioapp.view.pager.PagerContainer;
import de.valbenix.radioapp.view.textview.VerdanaTextView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MorningshowFragment extends BaseTopicsFragment<MorningshowContent> {

    /**
     * Set by component.inject in injectFragment and attached to the WebView built in
     * initDescriptionText, so injection must run before the description is built.
     */
    @Inject
    protected WebViewClient webViewClient;


    /**
     * Stays null until onCreateView looks it up; initSlidingGallery returns early while it is
     * null.
     */
    private PagerContainer container;
    /**
     * Read from resources in onCreate and passed to the CSS and static-content loaders on the
     * background thread.
     */
    private boolean isTablet = false;
    /**
     * Holds only the description views added by the latest initDescriptionText call, so a repeated
     * build can remove exactly those views before adding new ones.
     */
    private final List<View> descriptionViews = new ArrayList<>();

    @Override
    protected void injectFragment(ActivityComponent component) {
        // The base class injects its own members first, then the component fills this class's
        // fields, webViewClient included.
        super.injectFragment(component);
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        // The host activity must implement IMainActivity or this cast throws; the breadcrumb is
        // shown only when a menu exists.
        IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
        if (menu != null) {
            this.updateBreadCrumb();
            menu.showBreadCrumb();
        }
    }

    /**
     * Left empty because the data arrives only through the download task started in onStart.
     */
    @Override
    protected void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_morningshow);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_morningshow);

        this.container = (PagerContainer) parentView.findViewById(R.id.news_base_hessen_pager_container);
        // The slider stays hidden until initSlidingGallery has filled it and made it visible
        // again.
        this.container.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.updateBreadCrumb();

        // Runs on every start, so returning to the screen reloads all content; the callbacks take
        // no parameters, hence the empty Void array.
        new AsyncDownloadTask<>(getActivity(), new DownloadFilesTaskCallbacks()).execute(new Void[0]);

        // preload ad
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_morningshow);
    }

    /**
     * Clearing first means repeated calls from onCreate and onStart replace the trail instead of
     * appending to it, leaving exactly two items: the "inside" label and a morning show label
     * linked to page id "morningshow".
     */
    private void updateBreadCrumb() {
        IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
        if (menu != null) {
            menu.clearBreadCrumb();
            menu.addItemToBreadCrumb(R.string.breadcrumb_label_inside);

            SmartLink link = new SmartLink.Builder().setPageID("morningshow").build();
            menu.addItemToBreadCrumb(new BreadCrumbItemVO(getString(R.string.breadcrumb_label_morningshow), link));
        }
    }

    /**
     * Fills the slider with one page per gallery image plus a row of page dots. The gallery list
     * must not be null, because its size is read without a check.
     */
    private void initSlidingGallery(List<ExtendedScaledImageVO> gallery) {

        if (this.container == null) {
            return;
        }

        this.container.setPadding(0, 0, 0, 0);
        this.container.setTrackingAction(R.string.ga_action_slider_gallery);

        // The tracking label is set only when the data and its static content exist; otherwise the
        // container keeps whatever label it had.
        if (getData() != null && ((MorningshowContent) getData()).staticContent != null) {
            this.container.setTrackingLabelString(((MorningshowContent) getData()).staticContent.getHeadline());
        }
        this.container.setScreenTrackingName(R.string.ga_screen_morningshow);

        if (getActivity().getResources().getBoolean(R.bool.isTablet) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.content_block_spacing);
        }

        final ImagePagerItemList items = new ImagePagerItemList();
        items.setFolder("morningshow");
        for (int i = 0; i < gallery.size(); i++) {
            // Tablets request the big image size and other devices the medium one; the description
            // slot is left empty.
            items.add(gallery.get(i).getImageUri(isTablet() ? ScaledImageVO.ImageSize.BIG : ScaledImageVO.ImageSize.MEDIUM), gallery.get(i).getTitle(), "");
        }

        final ViewPager pager = this.container.getViewPager();
        // On phones and in tablet portrait the pager is sized to a 16:9 box at full content width,
        // e.g. a content width of 720 px gives a height of 720 × 0.5625 = 405 px. Tablet landscape
        // keeps the size from the layout.
        if (!getActivity().getResources().getBoolean(R.bool.isTablet) || getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int contentWidth = ImageUtil.getContentWidth(getActivity());
            pager.getLayoutParams().width = contentWidth;
            pager.getLayoutParams().height = (int) ((float) contentWidth * 0.5625f);
        }


        // remove margins of the news block
        RelativeLayout v = (RelativeLayout) parentView.findViewById(R.id.news_base_hessen);
        // Assumes the news block sits inside a LinearLayout; any other parent makes this cast
        // fail.
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        llParams.setMargins(0, 0, 0, 0);
        v.setLayoutParams(llParams);

        final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getActivity(), items);
        // The infinite adapter wraps the real adapter, so the dot count below comes from
        // getRealCount, not from the wrapped page count.
        InfinitePagerAdapter infinitePagerAdapter = new InfinitePagerAdapter(pagerAdapter);
        pager.setAdapter(infinitePagerAdapter);
        // Two pages are kept alive on each side, and turning off child clipping lets neighbouring
        // pages show through the 15 px page gap.
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(15);
        pager.setClipChildren(false);

        LinearLayout paginaContainer = (LinearLayout) this.parentView.findViewById(R.id.paginaContainer);

        this.container.setPaginaContainer(paginaContainer);

        int pageCount = ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
        // Old dots are removed first so a rebuild does not double them; three images give three
        // dots, and the first is selected.
        paginaContainer.removeAllViews();
        for (int i = 0; i < pageCount; ++i) {
            ImageView paginaImageView = new ImageView(getActivity());

            paginaImageView.setImageResource(R.drawable.slider_page_indicator);
            paginaImageView.setBackgroundResource(R.drawable.pagina_border);

            paginaContainer.addView(paginaImageView);
        }
        // An empty gallery yields no dots, so nothing is selected.
        if (paginaContainer.getChildCount() > 0) {
            paginaContainer.getChildAt(0).setSelected(true);
        }

        this.container.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the static description either as one WebView or as three text views (headline,
     * subline, body), depending on whether the content contains tags that SpannableHelper flags.
     * It then adds social media links or, when there are none, bottom padding.
     */
    private void initDescriptionText(String cssText, MorningshowStaticContentVO staticContent) {

        // Both view sets are created up front, but only one set is attached below.
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(this.webViewClient);
        VerdanaTextView contentTextView = new VerdanaTextView(getActivity());

        TextView headline = getTargetFactory().constructHeadlineTextView(getActivity());
        TextView subheadline = getTargetFactory().constructHeadlineTextView(getActivity());

        boolean webViewRequired = false;
        final String woodyContent = staticContent.getContent();

        // Headline and subline are used only in the text-view branch; the WebView branch shows the
        // content alone.
        final String sectionHeadline = interceptHeadlineByTarget(staticContent.getSectionHeadline());
        final String sectionSubline = interceptHeadlineByTarget(staticContent.getSectionSubline());

        // Flagged content is wrapped in a full HTML document with cssText inserted verbatim into
        // the head and loaded without a base URL.
        if (SpannableHelper.containsIllegalTags(woodyContent)) {
            webViewRequired = true;
            final String content = "<html><head>" + cssText + "</head><body style=\"margin:5px\">" + staticContent.getContent() + "</body></html>";
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } else {
            headline.setText(SpannableHelper.trim(Html.fromHtml(sectionHeadline)));
            headline.setBackgroundColor(getResources().getColor(R.color.ffh_white));
            headline.setTextColor(getResources().getColor(R.color.ffh_dark_grey));
            headline.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_headline_size));
            headline.setPadding(getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight), getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight), getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight), 0);

            subheadline.setText(SpannableHelper.trim(Html.fromHtml(sectionSubline)));
            subheadline.setBackgroundColor(getResources().getColor(R.color.ffh_white));
            subheadline.setTextColor(getResources().getColor(R.color.ffh_green));
            subheadline.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_headline_size));
            subheadline.setPadding(getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight), 0, getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight), getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight));

            contentTextView.setText(SpannableHelper.trim(Html.fromHtml(woodyContent)));
            contentTextView.setBackgroundColor(getResources().getColor(R.color.ffh_white));
            contentTextView.setTextColor(getResources().getColor(R.color.ffh_dark_grey));
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
            contentTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight), getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight), getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight), getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight));
        }

        LinearLayout staticContentWrapper;
        // Tablet landscape puts the text in the static-content column; every other case uses the
        // second content wrapper.
        if (getActivity().getResources().getBoolean(R.bool.isTablet) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            staticContentWrapper = (LinearLayout) this.parentView.findViewById(R.id.ll_static_content);
        } else {
            staticContentWrapper = (LinearLayout) this.parentView.findViewById(R.id.secondContentWrapper);
        }
        // Views from an earlier build are detached from whatever parent holds them; a null parent
        // means a view is already detached.
        for (View old : this.descriptionViews) {
            ViewGroup oldParent = (ViewGroup) old.getParent();
            if (oldParent != null) {
                oldParent.removeView(old);
            }
        }
        this.descriptionViews.clear();
        if (webViewRequired) {
            staticContentWrapper.addView(webView);
            this.descriptionViews.add(webView);
        } else {
            staticContentWrapper.addView(headline);
            staticContentWrapper.addView(subheadline);
            staticContentWrapper.addView(contentTextView);
            this.descriptionViews.add(headline);
            this.descriptionViews.add(subheadline);
            this.descriptionViews.add(contentTextView);
        }
        staticContentWrapper.setVisibility(View.VISIBLE);

        // Relies on staticContent being non-null, which updateGuiForData checks before storing the
        // data.
        if (getData().staticContent.getSocial() == null) {
            staticContentWrapper.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.general_element_margin));
        } else {
            ViewGroup social_media_container = (ViewGroup) this.parentView.findViewById(R.id.social_media_container);
            if (social_media_container != null) {
                initSocialMedia(social_media_container, getData().staticContent.getSocial());
            }
        }


    }

    /**
     * Does nothing without data or once the fragment is detached. The content stays invisible (its
     * space still laid out) while the topics and banner are prepared, and only
     * startContentAnimation brings it into view.
     */
    @Override
    protected void updateGui() {
        if (getData() == null) {
            return;
        }
        if (!this.isAdded()) {
            return;
        }

        this.contentWrapper.setVisibility(View.INVISIBLE);

        final View v = this.parentView.findViewById(R.id.news_base_hessen);
        v.setPadding(0, 0, 0, 0);

        // Fills the topic list from the downloaded news under the morning show heading.
        initTopics(getData().news, getResources().getString(R.string.topics_morningshow));

        if (this.contentWrapper != null) {
            BannerFrameView beilage = (BannerFrameView) this.contentWrapper.findViewById(R.id.banner_frame_view1);

            if (beilage != null) {
                beilage.setAdvertisementCategory(R.string.ad_morningshow);
                // The banner is tied to the morning show ad category before it loads.
                beilage.load(getActivity(), false);
            }
        }

        startContentAnimation(this.contentWrapper, this.loadView);
    }

    /**
     * Builds the slider and the description once the content animation ends, then lets the banner
     * update its visibility. Exits if the fragment has been detached meanwhile.
     */
    @Override
    protected void onFinishedContentAnimation() {
        super.onFinishedContentAnimation();

        if (!this.isAdded()) {
            return;
        }

        // The slider is built before the description; both read the data stored by
        // updateGuiForData.
        initSlidingGallery(getData().staticContent.getGallery());
        initDescriptionText(getData().cssText, getData().staticContent);

        if (this.contentWrapper != null) {
            BannerFrameView beilage = (BannerFrameView) this.contentWrapper.findViewById(R.id.banner_frame_view1);
            if (beilage != null) {
                beilage.updateAutomaticVisibility(true);
            }
        }
    }

    /**
     * Ignores the given pager id and always opens articles under "morningshow".
     */
    @Override
    public void openArticle(String articlePager, int position) {
        super.openArticle("morningshow", position);
    }

    @Override
    protected View createTitleView(LayoutInflater inflater) {
        return super.createTitleView("Mehr Morningshow", inflater);
    }

    @Override
    protected String getImageFolder() {
        // Topic images use the "topics" folder, while the slider sets its own "morningshow"
        // folder.
        return "topics";
    }

    /**
     * Connects the download task to this fragment: the task loads content in the background,
     * delivers it to updateGuiForData, and calls onFailed to show the error page.
     */
    private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, MorningshowContent> {
        @Override
        public void onFailed() {
            displayErrorPage();
        }

        @Override
        public MorningshowContent loadDataInBackground(boolean silentMode, Void... params) {
            MorningshowContent vo = new MorningshowContent();

            FragmentActivity activity = MorningshowFragment.this.getActivity();
            if (activity == null) {
                return null;
            }

            final TopicsDAO newsDAO = new TopicsDAO(activity, false, "morningshow", silentMode);
            vo.news = newsDAO.getData();

            vo.cssText = MorningshowFragment.this.loadCssStyles(MorningshowFragment.this.isTablet, silentMode);

            final MorningshowStaticContentDAO staticContentDAO = new MorningshowStaticContentDAO(activity, MorningshowFragment.this.isTablet);
            vo.staticContent = staticContentDAO.getData();

            return vo;
        }

        @Override
        public void updateGuiForData(MorningshowContent data) {
            // A result that arrives after the fragment has left the screen is dropped.
            if (!MorningshowFragment.this.isAdded()) {
                return;
            }

            // A missing part shows the error page instead of partial content; setData must come
            // before updateGui, which reads getData.
            if (data == null || data.news == null || data.cssText == null || data.staticContent == null) {
                displayErrorPage();
                return;
            }

            MorningshowFragment.this.setData(data);
            MorningshowFragment.this.updateGui();
        }

        @Override
        public String getProgressText() {
            // The German progress message for the load.
            return "Morningshow wird geladen...";
        }
    }

}
