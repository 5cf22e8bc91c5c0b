/*
 * Loads regional news for one category into a RegioOverviewVO holding a display name, a list of
 * news items and a hash. The category decides both the download URL and the cache key, so each
 * region is cached on its own.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.CacheableDAO;
import de.valbenix.radioapp.model.news.RegioOverviewVO;

import org.json.JSONException;
import org.json.JSONObject;

public class RegioNewsDAO extends CacheableDAO<RegioOverviewVO> {

    private final String DISPLAY_NAME = "displayName";
    private final String NEWS_ITEMS = "newsItems";
    private final String HASH = "hash";

    private final static String IMAGE_FOLDER = "news";

    private String downloadURL;

    private String m_category;

    /**
     * Context is used without a null check. The category is appended raw to the base URL: category
     * "nord" gives base URL + "nord".
     */
    public RegioNewsDAO(Context context, boolean tablet, String category, boolean online){
        super(context, tablet, online);

        m_category = category;

        if (tablet) {
            downloadURL = context.getResources().getString(R.string.NACHRICHTEN_REGIONEWS_TABLET_URL);
        } else {
            downloadURL = context.getResources().getString(R.string.NACHRICHTEN_REGIONEWS_PHONE_URL);
        }

        downloadURL += category;

    }

    @Override
    public String getDownloadUrl() {
        return downloadURL;
    }

    @Override
    public RegioOverviewVO loadFromJSON(JSONObject jsonObject) throws JSONException {
        final RegioOverviewVO regionewsVO = new RegioOverviewVO();

        if (jsonObject.has(DISPLAY_NAME)) {
            regionewsVO.setDisplayName(jsonObject.getString(DISPLAY_NAME));
        }

        if (jsonObject.has(NEWS_ITEMS)) {
            // The whole root object goes to NewsItemsDAO, and its items are appended to the
            // overview's existing regional list.
            final NewsItemsDAO newsItemsDAO = new NewsItemsDAO(getContext(), getIsTablet(), IMAGE_FOLDER, getIsOnline());
            regionewsVO.getRegionews().addAll(newsItemsDAO.loadFromJSON(jsonObject));
        }

        if (jsonObject.has(HASH)) {
            regionewsVO.setHash(jsonObject.getString(HASH));
        }



        return regionewsVO;
    }

    /**
     * For example, category "nord" gives cache key "regionews_nord".
     */
    @Override
    public String getCacheElementName() {
        return "regionews" + "_" + m_category;
    }

    @Override
    public String getContainingElementName() {
        return null;
    }
}
