/*
 * Collects article settings through chained setters and writes them into a Bundle under fixed
 * string keys. Setters that take an int resolve a string resource at once through the context
 * given to with, so that context must be usable at call time. addNewsArticleArgumentsByCategory
 * reads the category field, so setCategory has to come first; its values replace ad, screen and
 * tracking names set earlier, and setters called afterwards replace its values in turn. build and
 * appendTo write only what was set: null strings, a zero article id and unset flags are skipped,
 * and breadcrumbs are assembled from label and page id pairs.
 */
package de.valbenix.radioapp.article;

import android.content.Context;
import android.os.Bundle;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SmartLink;

import java.util.ArrayList;

/**
 * This class handles the bundle arguments for article fragments
 */
public class ArticleArgumentsBuilder {

    private static final String TAG = "ArticleArgumentsBuilder";

    private Context context;
    private String category;
    private int articleId;
    private String topicTitle;
    private String additionalTopicTitle;
    private String screenName;
    private String trackingName;
    private String adTracking;
    /**
     * Both flags are boxed so that never set (null) can be told apart from false; appendTo skips
     * null.
     */
    private Boolean isUnknownTopicPage;
    private Boolean isNewsArticle;
    /**
     * Page ids and labels pair up per breadcrumb slot: a page id without a label is dropped in
     * appendTo, and a label without a page id gives an item whose link is null.
     */
    private String firstBreadCrumbPageId;
    private String firstBreadCrumbLabel;
    private String secondBreadCrumbPageId;
    private String secondBreadCrumbLabel;

    private ArticleArgumentsBuilder(Context context) {
        this.context = context;
    }

    public static ArticleArgumentsBuilder with(Context context) {
        return new ArticleArgumentsBuilder(context);
    }

    public ArticleArgumentsBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    public ArticleArgumentsBuilder setArticleId(int articleId) {
        this.articleId = articleId;
        return this;
    }

    /**
     * Resolves the resource immediately; an unknown id makes getString throw
     * Resources.NotFoundException.
     */
    public ArticleArgumentsBuilder setTopicTitle(int topicTitleResId) {
        this.topicTitle = context.getString(topicTitleResId);
        return this;
    }

    public ArticleArgumentsBuilder setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
        return this;
    }

    public ArticleArgumentsBuilder setAdditionalTopicTitle(int topicTitleResId) {
        this.additionalTopicTitle = context.getString(topicTitleResId);
        return this;
    }

    public ArticleArgumentsBuilder setAdditionalTopicTitle(String additionalTopicTitle) {
        this.additionalTopicTitle = additionalTopicTitle;
        return this;
    }

    public ArticleArgumentsBuilder setScreenName(int resId) {
        this.screenName = context.getString(resId);
        return this;
    }

    public ArticleArgumentsBuilder setScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public ArticleArgumentsBuilder setTrackingName(int resId) {
        this.trackingName = context.getString(resId);
        return this;
    }

    public ArticleArgumentsBuilder setTrackingName(String trackingName) {
        this.trackingName = trackingName;
        return this;
    }

    public ArticleArgumentsBuilder setAdTracking(int resId) {
        this.adTracking = context.getString(resId);
        return this;
    }

    public ArticleArgumentsBuilder setAdTracking(String adTracking) {
        this.adTracking = adTracking;
        return this;
    }

    public ArticleArgumentsBuilder setFirstBreadCrumbLabel(int resId) {
        this.firstBreadCrumbLabel = context.getString(resId);
        return this;
    }

    /**
     * Text variant of setFirstBreadCrumbLabel; both write the same field, so the last call wins.
     */
    public ArticleArgumentsBuilder setFirstBreadCrumbText(String breadCrumbLabel) {
        this.firstBreadCrumbLabel = breadCrumbLabel;
        return this;
    }

    public ArticleArgumentsBuilder setSecondBreadCrumbLabel(int resId) {
        this.secondBreadCrumbLabel = context.getString(resId);
        return this;
    }

    public ArticleArgumentsBuilder setSecondBreadCrumbText(String breadCrumbLabel) {
        this.secondBreadCrumbLabel = breadCrumbLabel;
        return this;
    }

    public ArticleArgumentsBuilder setFirstBreadCrumbPageId(String pageId) {
        this.firstBreadCrumbPageId = pageId;
        return this;
    }

    public ArticleArgumentsBuilder setSecondBreadCrumbPageId(String pageId) {
        this.secondBreadCrumbPageId = pageId;
        return this;
    }

    /**
     * The primitive argument is boxed, so after this call the flag is always written by appendTo,
     * even when false.
     */
    public ArticleArgumentsBuilder setIsUnknownTopicPage(boolean isUnknownTopicPage) {
        this.isUnknownTopicPage = isUnknownTopicPage;
        return this;
    }

    /**
     * Takes a Boolean, so passing null clears the flag and keeps IS_NEWS out of the bundle.
     */
    public ArticleArgumentsBuilder setNewsArticle(Boolean newsArticle) {
        isNewsArticle = newsArticle;
        return this;
    }

    /**
     * Uses category to setup the proper arguments
     *
     * @return a builder with filled parameters
     */
    public ArticleArgumentsBuilder addNewsArticleArgumentsByCategory() {
        int adTrackingResId;
        int screenNameResId;
        int trackingNameResId;

        // Logs under the tag CATEGORY; the value is null if setCategory was not called.
        Log.d("CATEGORY", "CAT: " + category);
        // Matching ignores case, so "TopNews" and "SPORT" both match; any other value, null
        // included, falls to the last branch.
        if ("topnews".equalsIgnoreCase(category)) {
            adTrackingResId = R.string.ad_nachrichten_topnews;
            screenNameResId = R.string.ga_screen_news_topnews_detail;
            trackingNameResId = R.string.ga_screen_news_topnews_detail;
        } else if ("sport".equalsIgnoreCase(category)) {
            adTrackingResId = R.string.ad_nachrichten_sport;
            screenNameResId = R.string.ga_screen_news_sport_detail;
            trackingNameResId = R.string.ga_screen_news_sport_detail;
        } else {
            adTrackingResId = R.string.ad_nachrichten_hessen;
            screenNameResId = R.string.ga_screen_news_hesse_detail;
            trackingNameResId = R.string.ga_screen_news_hesse_detail;
        }

        // Within each branch, screen and tracking names come from the same resource, so
        // SCREEN_TRACKING_ID and TRACKING_ID receive equal text.
        setAdTracking(adTrackingResId);
        setScreenName(screenNameResId);
        setTrackingName(trackingNameResId);

        setAdditionalTopicTitle(R.string.nachrichten_detail_mehr_meldungen);

        // Sets only the first breadcrumb, linked to page id topnews; the second slot keeps
        // whatever was set before.
        setFirstBreadCrumbLabel(R.string.breadcrumb_label_news);
        setFirstBreadCrumbPageId("topnews");
        return this;
    }

    /**
     * Creates a bundle with defined arguments
     *
     * @return a bundle filled with arguments ready to be set in fragments
     */
    public Bundle build() {
        // A fresh Bundle, so it contains only what this builder writes.
        Bundle bundle = new Bundle();
        appendTo(bundle);
        return bundle;
    }

    /**
     * Appends defined arguments to the provided bundle
     *
     * @param bundle which should get filled with arguments
     */
    public void appendTo(Bundle bundle) {
        // A null bundle is logged and ignored instead of throwing; with a non-null bundle,
        // existing keys keep their value unless written below.
        if (bundle == null) {
            Log.e(TAG, "Bundle is null");
            return;
        }

        if (category != null) {
            bundle.putString("CATEGORY", category);
        }

        // Zero counts as unset, so an article id of 0 never reaches the bundle.
        if (articleId != 0) {
            bundle.putInt("ARTICLE_ID", articleId);
        }

        if (topicTitle != null) {
            bundle.putString("TOPIC_TITLE", topicTitle);
        }
        if (additionalTopicTitle != null) {
            bundle.putString("TOPIC_ADDITIONAL_TITLE", additionalTopicTitle);
        }

        if (screenName != null) {
            bundle.putString("SCREEN_TRACKING_ID", screenName);
        }

        if (trackingName != null) {
            bundle.putString("TRACKING_ID", trackingName);
        }

        if (adTracking != null) {
            bundle.putString("AD_TRACKING_ID", adTracking);
        }

        // Flags are written only when set; a reader must supply its own default for a missing key.
        if (isUnknownTopicPage != null) {
            bundle.putBoolean("TOPIC_UNKOWN_PAGE", isUnknownTopicPage);
        }

        if (isNewsArticle != null) {
            bundle.putBoolean("IS_NEWS", isNewsArticle);
        }

        // The link is built first because the breadcrumb item takes it; the label alone decides
        // whether the item exists.
        SmartLink firstBreadCrumbLink = null;
        if (firstBreadCrumbPageId != null) {
            firstBreadCrumbLink = new SmartLink.Builder()
                    .setPageID(firstBreadCrumbPageId)
                    .build();
        }
        BreadCrumbItemVO firstBreadCrumbItemVO = null;
        if (firstBreadCrumbLabel != null) {
            firstBreadCrumbItemVO = new BreadCrumbItemVO(firstBreadCrumbLabel, firstBreadCrumbLink);
        }

        SmartLink secondBreadCrumbLink = null;
        if (secondBreadCrumbPageId != null) {
            secondBreadCrumbLink = new SmartLink.Builder()
                    .setPageID(secondBreadCrumbPageId)
                    .build();
        }

        BreadCrumbItemVO secondBreadCrumbItemVO = null;
        if (secondBreadCrumbLabel != null) {
            secondBreadCrumbItemVO = new BreadCrumbItemVO(secondBreadCrumbLabel, secondBreadCrumbLink);
        }

        // The first slot goes in before the second; if only the second is set, it ends up at index
        // 0.
        ArrayList<BreadCrumbItemVO> breadCrumbList = new ArrayList<>();
        if (firstBreadCrumbItemVO != null) {
            breadCrumbList.add(firstBreadCrumbItemVO);
        }
        if (secondBreadCrumbItemVO != null) {
            breadCrumbList.add(secondBreadCrumbItemVO);
        }

        // An empty list is not written, so BREADCRUMB_LIST is absent rather than empty when no
        // label was set.
        if (breadCrumbList.size() != 0) {
            bundle.putParcelableArrayList("BREADCRUMB_LIST", breadCrumbList);
        }
    }
}
