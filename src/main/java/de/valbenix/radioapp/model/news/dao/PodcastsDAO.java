/*
 * Loads the podcast list as news items through the inherited cacheable list loading. The URL
 * depends on device type, and each list element is parsed by its own NewsItemDAO using the
 * "podcasts" image folder.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.dao.CacheableListDAO;
import de.valbenix.radioapp.model.news.NewsItemVO;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastsDAO extends CacheableListDAO<ListVO<NewsItemVO>, NewsItemVO> {

    private final String PODCASTS = "podcasts";
    private final String HASH = "hash";
    private final static String IMAGE_FOLDER = "podcasts";

    public PodcastsDAO(Context context, boolean tablet, boolean online) {
        super(context, tablet, online);

    }

    @Override
    protected ListVO<NewsItemVO> getDataInstance() {
        return new ListVO<>();
    }

    @Override
    protected NewsItemVO loadElementFromJSON(JSONObject jsonObject) throws JSONException {
        final NewsItemDAO construct = new NewsItemDAO(getContext(), IMAGE_FOLDER);
        return construct.loadFromJSON(jsonObject);
    }

    /**
     * Starts from the phone URL and switches to the tablet URL when needed. It returns null when
     * no application context is available.
     */
    @Override
    public String getDownloadUrl() {

        int urlId;

        urlId = R.string.PODCASTS_PHONE_URL;

        if (getIsTablet()) {
            urlId = R.string.PODCASTS_TABLET_URL;
        }

        final Context context = getApplicationContext();

        if (context == null) {
            return null;
        }

        return context.getResources().getString(urlId);
    }

    @Override
    public String getCacheElementName() {
        return PODCASTS;
    }

    /**
     * The same name serves as the cache key and as the JSON element that holds the list.
     */
    @Override
    public String getContainingElementName() {
        return PODCASTS;
    }

}
