/*
 * Turns one podcast JSON object into a PodcastVO. Simple fields are read with defaults, the nested
 * image object goes to ScaledImageDAO, and each entry of the episode array goes to
 * PodcastEpisodeDAO. Missing scalar keys yield 0 or empty strings instead of failing.
 */
package de.valbenix.radioapp.model.podcast.dao;

import android.content.Context;

import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.podcast.PodcastEpisodeVO;
import de.valbenix.radioapp.model.podcast.PodcastVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastDAO extends BaseDAO<PodcastVO> {

    /**
     * Folder name passed to ScaledImageDAO for this podcast's image.
     */
    private static final String IMAGE_FOLDER = "podcasts";
    private static final String ID = "id";
    private static final String VISIBLE_DATE = "visibleDate";
    private static final String HEADLINE = "headline";
    private static final String COPYRIGHT = "copyright";
    private static final String PODCAST_EPISODES = "podcastEpisodes";
    private static final String CONTENT = "content";
    private static final String IMAGES = "images";

    public PodcastDAO(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public PodcastVO loadFromJSON(JSONObject json) throws JSONException {
        PodcastVO newVo = new PodcastVO();

        // optInt falls back to 0 when the key is absent or not numeric.
        newVo.setId(json.optInt(ID, 0));

        if (json.has("social")) newVo.setSocial(SocialMediaVODeserializer.loadFromJson(json.optJSONObject("social")));

        newVo.setVisibleDate(json.optString(VISIBLE_DATE, ""));

        newVo.setHeadline(json.optString(HEADLINE, ""));

        newVo.setCopyright(json.optString(COPYRIGHT, ""));

        // The has check guards against absence, but getJSONObject still throws a JSONException
        // when the key holds something other than an object, which aborts parsing of the whole
        // podcast.
        if (json.has(IMAGES)) {
            ScaledImageDAO imageDAO = new ScaledImageDAO(getContext(), IMAGE_FOLDER);
            ScaledImageVO image = imageDAO.loadFromJSON(json.getJSONObject(IMAGES));
            newVo.setImage(image);
        }

        newVo.setContent(json.optString(CONTENT, ""));


        if (json.has(PODCAST_EPISODES)) {
            //iterate item array
            JSONArray itemArray = json.getJSONArray(PODCAST_EPISODES);
            // Episodes are appended in array order. An empty array leaves the episode list null,
            // because addPodcastEpisode never runs.
            for (int i = 0; i < itemArray.length(); i++) {
                PodcastEpisodeDAO itemDAO = new PodcastEpisodeDAO(getContext());
                PodcastEpisodeVO vo = itemDAO.loadFromJSON(itemArray.getJSONObject(i));
                newVo.addPodcastEpisode(vo);
            }
        }

        return newVo;
    }

}
