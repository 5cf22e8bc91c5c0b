/*
 * Loads the news overview: top news, a news-to-hear item, regional news and sport news, all parsed
 * from one JSON object. The inherited getData supplies the cached or downloaded overview, and
 * getDataWithTopics then adds magazine topics from a second URL. loadFromJSON creates a separate
 * child DAO for each section and merges the results into one NewsOverviewVO.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.CacheableDAO;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.news.NewsOverviewVO;
import de.valbenix.radioapp.model.news.NewsToHearItemVO;
import de.valbenix.radioapp.model.news.RegioNewsItemVO;
import de.valbenix.radioapp.util.AppVersionUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.TargetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NewsOverviewDAO extends CacheableDAO<NewsOverviewVO> {

    private final String TOPNEWS = "topnews";
    private final String NEWS_TO_HEAR = "newsToHear";
    private final String REGIONEWS = "regionews";
    private final String SPORTNEWS = "sportnews";

    private final String DATE = "date";
    private final String TEXT = "text";
    private final String SOURCE = "source";
    private final String NEWSITEM = "newsItem";
    private final String DISPLAY_NAME = "displayName";
    private final String TOPICS = "topics";

    private static final String IMAGE_FOLDER = "news";

    public static final String CACHE_ELEMENT = "topnews";

    private String downloadURL;

    private String downloadURLTopics;

    /**
     * Both URLs come from format resources filled with the flat version code, picked by device
     * type. If context is null, both URLs stay null.
     */
    public NewsOverviewDAO(Context context, boolean tablet, boolean online) {
        super(context, tablet, online);

        final String versionNumberFlat = AppVersionUtil.getFlatVersionCode(context);

        if (tablet) {
            if (context != null) {
                downloadURL = context.getResources().getString(R.string.NACHRICHTEN_TOPMELDUNGEN_TABLET_URL, versionNumberFlat);
                downloadURLTopics = context.getResources().getString(R.string.NACHRICHTEN_TOPMELDUNGEN_TOPICS_TABLET_URL, versionNumberFlat);

            }
        } else {
            if (context != null) {
                downloadURL = context.getResources().getString(R.string.NACHRICHTEN_TOPMELDUNGEN_PHONE_URL, versionNumberFlat);
                downloadURLTopics = context.getResources().getString(R.string.NACHRICHTEN_TOPMELDUNGEN_TOPICS_PHONE_URL, versionNumberFlat);
            }
        }
    }

    /**
     * Builds the overview through the inherited getData first, then attaches topics unless the
     * Harmony target is active.
     */
    public NewsOverviewVO getDataWithTopics() {
        Log.d("NewsOverviewDAO", "### READ NEWS ###");

        NewsOverviewVO newsOverviewWithoutTopics = super.getData();

        Log.d("NewsOverviewDAO", "### READ MAGAZIN ###");

        if(TargetUtil.isHarmony()) {
            return newsOverviewWithoutTopics;
        }

        // The topics DAO gets CACHE_ELEMENT as its category, so its cache name is "topics" + "_" +
        // "topnews" = "topics_topnews". That keeps it apart from this DAO's own "topnews" entry.
        TopicsDAO topicsDAO = new TopicsDAO(getContext(), getIsTablet(), CACHE_ELEMENT, downloadURLTopics, getIsOnline());

        // Topics are only fetched and added when the base overview exists; a null overview is
        // returned unchanged.
        if (newsOverviewWithoutTopics != null) {
            newsOverviewWithoutTopics.addMagazinnews(topicsDAO.getData());
        }

        return newsOverviewWithoutTopics;
    }


    /**
     * Each of date, text and source is copied only when present. A missing key leaves that field
     * unset and does not throw.
     */
    private void readNewsToHear(JSONObject jsonNewsToHear, NewsOverviewVO data)
            throws JSONException {
        NewsToHearItemVO newsToHear = new NewsToHearItemVO();
        if (jsonNewsToHear.has(DATE)) {
            newsToHear.setDate(jsonNewsToHear.getString(DATE));
        }
        if (jsonNewsToHear.has(TEXT)) {
            newsToHear.setText(jsonNewsToHear.getString(TEXT));
        }
        if (jsonNewsToHear.has(SOURCE)) {
            newsToHear.setSource(jsonNewsToHear.getString(SOURCE));
        }

        data.setNewsToHear(newsToHear);
    }

    @Override
    public String getDownloadUrl() {
        return downloadURL;
    }

    /**
     * Every section is optional, so a root object with none of the four keys gives an empty
     * NewsOverviewVO.
     */
    @Override
    public NewsOverviewVO loadFromJSON(JSONObject jsonObject) throws JSONException {

        NewsOverviewVO result = new NewsOverviewVO();
        if (jsonObject.has(TOPNEWS)) {
            Log.d("TOPMELDUNGEN", "LOAD FROM JSON > TOPNEWS");

            // The whole root object is passed along with the section key "topnews", and the tablet
            // flag is fixed to false.
            final NewsItemsDAO newsItemsContainerDAO = new NewsItemsDAO(getContext(), false, IMAGE_FOLDER, TOPNEWS, getIsOnline());
            result.addTopnews(newsItemsContainerDAO.loadFromJSON(jsonObject));
        }

        if (jsonObject.has(NEWS_TO_HEAR)) {
            final JSONObject newsToHearItemObject = jsonObject.getJSONObject(NEWS_TO_HEAR);
            readNewsToHear(newsToHearItemObject, result);
        }

        if (jsonObject.has(REGIONEWS)) {
            final JSONArray regionewsObject = jsonObject.getJSONArray(REGIONEWS);
            if (regionewsObject != null) {
                for (int i = 0; i < regionewsObject.length(); i++) {
                    final RegioNewsItemVO regioNewsItemVO = new RegioNewsItemVO();
                    final JSONObject regioNewsObject = regionewsObject.getJSONObject(i);
                    // An entry missing displayName or newsItem is still added with only the fields
                    // it has, so the output keeps the JSON order and count.
                    if (regioNewsObject.has(DISPLAY_NAME)) {
                        regioNewsItemVO.setDisplayName(regioNewsObject.getString(DISPLAY_NAME));
                    }

                    if (regioNewsObject.has(NEWSITEM)) {

                        final JSONObject newsItemObject = regioNewsObject.getJSONObject(NEWSITEM);
                        // Each regional entry gets a fresh NewsItemDAO that stores images in the
                        // "news" folder.
                        final NewsItemDAO newsItemDAO = new NewsItemDAO(getContext(), IMAGE_FOLDER);
                        final NewsItemVO newsItemVO = newsItemDAO.loadFromJSON(newsItemObject);
                        regioNewsItemVO.setNewsItem(newsItemVO);
                    }

                    result.addRegioNews(regioNewsItemVO);
                }
            }
        }

        if (jsonObject.has(SPORTNEWS)) {
            // Sport news is handled the same way as top news, with the key "sportnews".
            final NewsItemsDAO newsItemsContainerDAO = new NewsItemsDAO(getContext(), false, IMAGE_FOLDER, SPORTNEWS, getIsOnline());
            result.addSportnews(newsItemsContainerDAO.loadFromJSON(jsonObject));
        }

        return result;
    }

    @Override
    public String getCacheElementName() {
        return CACHE_ELEMENT;
    }

    @Override
    public String getContainingElementName() {
        return null;
    }
}
