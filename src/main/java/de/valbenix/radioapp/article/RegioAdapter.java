/*
 * Feeds a ViewPager with one page per regional news item, each page showing a title, an HTML
 * headline, a trimmed HTML teaser and an image loaded in the background. The item list comes
 * either from a plain list or from a NewsOverviewVO, and getCount treats a missing list as zero
 * pages. On each page the title row and the wrapper carry the item as a view tag and share one
 * click listener, which takes out the nested NewsItemVO and routes it to the ClickHandler by view
 * id. The target handler is injected on the first instantiateItem, before createRegionewsView uses
 * it.
 */
package de.valbenix.radioapp.article;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.internal.dagger.provider.AppComponentProvider;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.news.NewsOverviewVO;
import de.valbenix.radioapp.model.news.RegioNewsItemVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.view.SpannableHelper;

import java.util.List;

import javax.inject.Inject;

public class RegioAdapter extends PagerAdapter {
    /**
     * Filled by the injector on the first page creation; createRegionewsView calls it with no
     * check, so it must be non-null by then.
     */
    @Inject
    protected ITargetHandler targetHandler;

    private List<RegioNewsItemVO> news;
    private ClickHandler          clickHandler;

    /**
     * Shared by every page; a click does nothing when no handler is set or when the tag holds no
     * RegioNewsItemVO with a nested news item, and ids other than the two wired views are ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickHandler == null) {
                return;
            }
            Object     tag      = view.getTag();
            NewsItemVO newsItem = null;
            if (tag instanceof RegioNewsItemVO) {
                newsItem = ((RegioNewsItemVO) tag).getNewsItem();
            }
            if (newsItem == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.preview_pager_title:
                    clickHandler.onTitle(newsItem);
                    break;
                case R.id.ll_wrapper_preview_pager:
                    clickHandler.onContent(newsItem);
                    break;
            }
        }
    };


    public RegioAdapter(List<RegioNewsItemVO> news) {
        this.news = news;
    }

    public RegioAdapter(List<RegioNewsItemVO> news, ClickHandler clickHandler) {
        this.news = news;
        this.clickHandler = clickHandler;
    }

    /**
     * A null overview leaves news null, which getCount reports as zero pages.
     */
    public RegioAdapter(NewsOverviewVO newsOverview, ClickHandler clickHandler) {
        if (newsOverview != null) {
            this.news = newsOverview.getRegionews();
        }

        this.clickHandler = clickHandler;
    }

    @Override
    public int getCount() {
        return news != null ? news.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Injection runs only while the field is still null, so it happens at most once per
        // adapter; it needs the application context to implement AppComponentProvider, and
        // otherwise the field stays null.
        if (targetHandler == null) {
            Context appCtx = container.getContext().getApplicationContext();
            if (appCtx instanceof AppComponentProvider) {
                ((AppComponentProvider) appCtx).getAppComponent().inject(this);
            }
        }

        // PagerAdapter expects instantiateItem to attach the page itself; destroyItem later
        // removes the same view.
        View layout = createRegionewsView(container, position, news);
        container.addView(layout);
        return layout;
    }

    protected View createRegionewsView(@NonNull ViewGroup container, int position, List<RegioNewsItemVO> regionews) {
        Context  context  = container.getContext();
        // attachToRoot is false because instantiateItem adds the view to the container itself.
        View     layout   = LayoutInflater.from(context).inflate(R.layout.layout2_pager, container, false);
        RegioNewsItemVO newsVO = regionews.get(position);


        String displayName = newsVO.getDisplayName();
        String headline    = newsVO.getNewsItem().getHeadline();
        String teaserText  = newsVO.getNewsItem().getTeasertext();

        View llTitle = layout.findViewById(R.id.preview_pager_title);
        View llWrapper = layout.findViewById(R.id.ll_wrapper_preview_pager);
        TextView title = (TextView) layout.findViewById(R.id.baseTitle);
        // The display name goes through the target handler, and a fixed string resource is
        // appended to the result.
        title.setText(targetHandler.interceptHeadline(displayName) + context.getResources().getString(R.string.nachrichten_topmeldungen_hessen_news));

        TextView headlineTextView = (TextView) layout.findViewById(R.id.layout2_headline);
        headlineTextView.setText(Html.fromHtml(headline));

        TextView articleText = (TextView) layout.findViewById(R.id.layout2_teasertext);

        Spanned parsedHtml = Html.fromHtml(teaserText);
        // The teaser HTML is parsed to a Spanned and then trimmed by SpannableHelper before it is
        // shown.
        articleText.setText(SpannableHelper.trim(parsedHtml));

        DownloadImageAsyncHelper.loadImageAsync(context, layout, R.id.layout2_image, newsVO.getNewsItem().getImage(), "MEDIUM");

        // The item is stored as the tag on both clickable views, so the shared listener can get it
        // back without a position lookup.
        llWrapper.setTag(newsVO);
        llWrapper.setOnClickListener(clickListener);
        llTitle.setTag(newsVO);
        llTitle.setOnClickListener(clickListener);

        return layout;
    }

    public RegioAdapter.ClickHandler getClickHandler() {
        return clickHandler;
    }

    public void setClickHandler(RegioAdapter.ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Both methods receive the nested NewsItemVO: onTitle for the title row and onContent for the
     * wrapper.
     */
    public interface ClickHandler {
        void onTitle(NewsItemVO newsItem);
        void onContent(NewsItemVO newsItem);
    }
}
