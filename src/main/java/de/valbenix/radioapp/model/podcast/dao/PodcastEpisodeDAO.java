/*
 * Builds one PodcastEpisodeVO from JSON, filling title, MP3 URL and description with localized
 * placeholder strings from the app resources when their keys are missing. It needs an application
 * context for those strings and returns null without one.
 */
package de.valbenix.radioapp.model.podcast.dao;

import android.content.Context;
import android.content.res.Resources;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.podcast.PodcastEpisodeVO;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastEpisodeDAO extends BaseDAO<PodcastEpisodeVO> {

    private static final String VISIBLE_DATE = "visibleDate";
    private static final String TITLE = "title";
    private static final String MP3 = "mp3";
    private static final String DESCRIPTION = "description";
    private static final String IMAGES = "images";
    /**
     * Image folder handed to ScaledImageDAO; it is the same folder name PodcastDAO uses for
     * podcast images.
     */
    private static final String IMAGES_FOLGER = "podcasts";

    public PodcastEpisodeDAO(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public PodcastEpisodeVO loadFromJSON(JSONObject json) throws JSONException {
        PodcastEpisodeVO newVo = new PodcastEpisodeVO();

        Context context = getApplicationContext();
        // This check runs before any field is read, so a missing context yields null rather than a
        // half-filled episode.
        if (context == null) return null;

        Resources resources = context.getResources();
        newVo.setTitle(json.optString(TITLE, resources.getString(R.string.audio_content_no_title)));
        newVo.setMp3Url(json.optString(MP3, resources.getString(R.string.audio_content_no_mp3_url)));

        ScaledImageDAO scaledImageDAO = new ScaledImageDAO(getContext(), IMAGES_FOLGER);
        newVo.setImages(scaledImageDAO.loadFromJSON(json.optJSONObject(IMAGES)));

        newVo.setDescription(json.optString(DESCRIPTION, resources.getString(R.string.audio_content_no_description)));

        // Without a fallback argument, optString returns an empty string when the date is absent.
        newVo.setVisibleDate(json.optString("visibleDate"));

        return newVo;
    }

}
