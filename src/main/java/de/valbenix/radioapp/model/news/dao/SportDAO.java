/*
 * Loads the sport news list through the inherited cacheable list loading. It finds the items under
 * "newsItems", caches them as "sport" and parses each one with NewsItemDAO.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.dao.CacheableListDAO;
import de.valbenix.radioapp.model.news.NewsItemVO;

import org.json.JSONException;
import org.json.JSONObject;

public class SportDAO extends CacheableListDAO<ListVO<NewsItemVO>, NewsItemVO> {

    private final String NEWSITEMS = "newsItems";
    private final static String IMAGE_FOLDER = "news";
    private final static String CACHE_ELEMENT = "sport";

    public SportDAO(Context context, boolean tablet, boolean online) {
        super(context, tablet, online);
    }

    /**
     * The URL is resolved on each call from the application context, or null if there is none.
     */
    @Override
    public String getDownloadUrl() {
        final Context context = getApplicationContext();
        if (context == null) {
            return null;
        }

        String url;

        if (getIsTablet()) {
            url = context.getResources().getString(R.string.NACHRICHTEN_SPORT_TABELT_URL);
        } else {
            url = context.getResources().getString(R.string.NACHRICHTEN_SPORT_PHONE_URL);
        }

        return url;
    }

    @Override
    protected ListVO<NewsItemVO> getDataInstance() {
        return new ListVO<NewsItemVO>();
    }

    @Override
    protected NewsItemVO loadElementFromJSON(JSONObject jo) throws JSONException {
        final NewsItemDAO newsItemDAO = new NewsItemDAO(getContext(), IMAGE_FOLDER);
        return newsItemDAO.loadFromJSON(jo);
    }

    @Override
    public String getCacheElementName() {
        return CACHE_ELEMENT;
    }

    @Override
    public String getContainingElementName() {
        return NEWSITEMS;
    }

}
