/*
 * Downloads and parses one article ("piece") by id and type into a PieceVO. The parsed data holds
 * a headline, a gallery section and two lists of podcast episodes. The constructor builds the URL
 * once, and loadFromJSON hands nested objects to GalleryDAO and PodcastEpisodeDAO.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.augenzeugen.GallerySectionVO;
import de.valbenix.radioapp.model.augenzeugen.GalleryVO;
import de.valbenix.radioapp.model.augenzeugen.dao.GalleryDAO;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.news.PieceVO;
import de.valbenix.radioapp.model.podcast.PodcastEpisodeVO;
import de.valbenix.radioapp.model.podcast.dao.PodcastEpisodeDAO;
import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieceDAO extends DownloadableDAO<PieceVO> {

    private final String IMAGE_FOLDER = "news";
    private final String HEADLINE = "headline";
    private final String GALLERY = "gallery";
    private final String AUDIOS = "audios";
    private final String PODCAST_EPISODES = "podcastEpisodes";
    private final String ID = "id";

    private String downloadUrl;

    /**
     * The phone or tablet format string is filled with id first and type second; for example, with
     * id "17" and type "news", the two placeholders become "17" and "news". With a null context,
     * downloadUrl stays null.
     */
    public PieceDAO(Context context, Boolean tablet, String id, String type) {
        super(context, tablet);

        if (context != null) {

            int urlId;

            if (tablet) {
                urlId = R.string.PIECE_TABLET_URL;
            } else {
                urlId = R.string.PIECE_PHONE_URL;
            }

            final String url = context.getResources().getString(urlId);

            downloadUrl = String.format(url, id, type);

            Log.d("PIECES", "url: " + downloadUrl);
        }

    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Every key is optional; absent keys leave the matching PieceVO field unset.
     */
    @Override
    public PieceVO loadFromJSON(JSONObject jsonObject) throws JSONException {
        final PieceVO pieceVO = new PieceVO();
        if (jsonObject.has(HEADLINE)) {
            pieceVO.setHeadline(jsonObject.getString(HEADLINE));
        }

        if (jsonObject.has(GALLERY)) {


            // The section's id and headline come from the piece's root object, not from the
            // gallery array. optString yields an empty string when a key is missing.
            GallerySectionVO gallerySectionVO = new GallerySectionVO();

            String id = jsonObject.optString(ID);
            String headline = jsonObject.optString(HEADLINE);

            gallerySectionVO.setId(id);
            gallerySectionVO.setHeadline(headline);


            ListVO<GalleryVO> gallerys = new ListVO<GalleryVO>();

            JSONArray jsonArray = jsonObject.getJSONArray(GALLERY);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject galleryObject = jsonArray.getJSONObject(i);

                // A new GalleryDAO per entry parses each gallery object with the "news" image
                // folder.
                GalleryDAO galleryDAO = new GalleryDAO(getContext(), IMAGE_FOLDER);
                GalleryVO galleryVO = galleryDAO.loadFromJSON(galleryObject);

                gallerys.add(galleryVO);
            }

            gallerySectionVO.setGallery(gallerys);

            pieceVO.setGallery(gallerySectionVO);

        }

        // Audios are set only when the array has at least one entry. An empty array leaves audios
        // unset rather than empty.
        if (jsonObject.has(AUDIOS)) {
            JSONArray JSONArray = jsonObject.getJSONArray(AUDIOS);

            if (JSONArray != null && JSONArray.length() > 0) {
                List<PodcastEpisodeVO> episodes = new ArrayList<PodcastEpisodeVO>();
                for (int a = 0; a < JSONArray.length(); a++) {
                    JSONObject o = JSONArray.getJSONObject(a);

                    PodcastEpisodeDAO singleEpisodeDAO = new PodcastEpisodeDAO(getContext());
                    PodcastEpisodeVO episodeVO = singleEpisodeDAO.loadFromJSON(o);

                    // Episodes the parser returns as null are dropped, so the list can be shorter
                    // than the JSON array.
                    if (episodeVO != null) {
                        episodes.add(episodeVO);
                    }

                }

                pieceVO.setAudios(episodes);
            }
        }

        // Same parsing as audios, but stored as podcasts.
        if (jsonObject.has(PODCAST_EPISODES)){
            JSONArray JSONArray = jsonObject.getJSONArray(PODCAST_EPISODES);

            if (JSONArray != null && JSONArray.length() > 0) {
                List<PodcastEpisodeVO> episodes = new ArrayList<PodcastEpisodeVO>();
                for (int a = 0; a < JSONArray.length(); a++) {
                    JSONObject o = JSONArray.getJSONObject(a);

                    PodcastEpisodeDAO singleEpisodeDAO = new PodcastEpisodeDAO(getContext());
                    PodcastEpisodeVO episodeVO = singleEpisodeDAO.loadFromJSON(o);

                    if (episodeVO != null) {
                        episodes.add(episodeVO);
                    }

                }

                pieceVO.setPodcasts(episodes);
            }
        }


        return pieceVO;
    }

    @Override
    public String getContainingElementName() {
        return null;
    }
}
