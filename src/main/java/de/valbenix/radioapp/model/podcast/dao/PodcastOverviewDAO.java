/*
 * Downloads and caches the overview for one podcast id. The JSON is split into the main podcast,
 * parsed by PodcastDAO, and a list of further podcasts, parsed as news items by NewsItemsDAO. The
 * id feeds both the cache key and the download URL, so each podcast is cached separately.
 */
package de.valbenix.radioapp.model.podcast.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.CacheableDAO;
import de.valbenix.radioapp.model.news.dao.NewsItemsDAO;
import de.valbenix.radioapp.model.podcast.PodcastOverviewVO;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastOverviewDAO extends CacheableDAO<PodcastOverviewVO> {

    private static final String IMAGE_FOLDER = "podcasts";
    private static final String PODCAST = "podcast";
    private static final String PODCASTS = "podcasts";
    private static final String HASH = "hash";
    private static final String CACHE_ELEMENT = PODCAST;
    private final int id;
    /**
     * Kept here as well as passed to the superclass, because it is forwarded to NewsItemsDAO when
     * parsing the further podcasts.
     */
    private boolean isOnline;

    public PodcastOverviewDAO(Context context, Boolean shouldUseTabletUrl, int id, boolean isOnline) {
        super(context, shouldUseTabletUrl, isOnline);
        this.id = id;
        this.isOnline = isOnline;
    }

    @Override
    public String getCacheElementName() {
        // For id 42 this gives "podcast_42".
        return CACHE_ELEMENT + "_" + id;
    }

    @Override
    public String getContainingElementName() {
        return null;
    }

    @Override
    public String getDownloadUrl() {
        Context context = getApplicationContext();
        if (context == null) return null;
        // Chooses the tablet or phone base URL and appends the id as a query parameter, for
        // example base + "?id=42". Returns null when there is no application context.
        return context.getResources().getString(getIsTablet() ? R.string.PODCASTS_TABLET_URL : R.string.PODCASTS_PHONE_URL) + "?id=" + id;
    }

    @Override
    public PodcastOverviewVO loadFromJSON(JSONObject json) throws JSONException {
        PodcastOverviewVO newVo = new PodcastOverviewVO();

        if (json.has(PODCAST)) {
            newVo.setPodcast(new PodcastDAO(getContext()).loadFromJSON(json.getJSONObject(PODCAST)));
        }

        if (json.has(PODCASTS)) {
            newVo.setAdditionalPodcasts(new NewsItemsDAO(getContext(), getIsTablet(), PODCASTS, null, isOnline).loadFromJSON(json.getJSONArray(PODCASTS)));
        }

        newVo.setHash(json.optString(HASH, ""));

        return newVo;

    }
}
