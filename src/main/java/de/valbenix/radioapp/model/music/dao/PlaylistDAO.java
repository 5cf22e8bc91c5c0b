/*
 * Downloads a playlist, either the current one or one for a given day and time, and turns the JSON
 * into a PlaylistVO. The URL is the configured playlist URL, extended by day, hour and minute
 * parameters only when a non-blank day is set. loadFromJSON takes the teaser and social links from
 * the first "content" entry and the songs through PlaylistSongsDAO from the same root object. It
 * reads the time fields from the root itself.
 */
package de.valbenix.radioapp.model.music.dao;

import android.content.Context;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.TeaserContentSectionVO;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.dao.TeaserContentDAO;
import de.valbenix.radioapp.model.music.PlaylistSongVO;
import de.valbenix.radioapp.model.music.PlaylistVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistDAO extends DownloadableDAO<PlaylistVO> {
    private static final String CONTENT = "content";
    private static final String DAY = "day";
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";

    String playlistUrl;
    String day;
    int hour;
    int minute;
    String imageFolder;

    public PlaylistDAO(Context context, Boolean isTablet, String imageFolder, String playlistUrl, String day, int hour, int minute) {
        super(context, isTablet);
        this.imageFolder = imageFolder;
        this.playlistUrl = playlistUrl;
        this.day = day;
        this.minute = minute;
        this.hour = hour;
    }

    public PlaylistDAO(Context context, Boolean isTablet, String imageFolder, String playlistUrl) {
        // Passes a blank day, so getDownloadUrl leaves the playlist URL unchanged and fetches the
        // current playlist.
        this(context, isTablet, imageFolder, playlistUrl, "", 0, 0);
    }

    @Override
    public String getDownloadUrl() {
        // String.valueOf turns a null playlistUrl into the text "null" instead of throwing.
        String url = String.valueOf(playlistUrl);

        if (day != null && !day.trim().isEmpty()) {
            // With day "sat", hour 14 and minute 5 this appends "&day=sat&hour=14&minute=5". The
            // appended "&" expects playlistUrl to already contain a query part. Hour and minute
            // are sent as stored, even when they are 0.
            url += "&" + DAY + "=" + day + "&" + HOUR + "=" + hour + "&" + MINUTE + "=" + minute;
        }

        return url;
    }

    @Override
    public PlaylistVO loadFromJSON(JSONObject json) throws JSONException {
        TeaserContentDAO teaserDAO = new TeaserContentDAO(getContext(), getIsTablet(), imageFolder);

        TeaserContentSectionVO teaser = null;
        SocialMediaVO social = null;

        if (json.has(CONTENT)) {
            JSONArray jsonContent = json.getJSONArray(CONTENT);

            // Only the first content entry is used, and both the teaser and social come from it.
            // Social stays null unless that entry has a "social" key.
            if (jsonContent.length() > 0) {
                teaser = teaserDAO.loadFromJSON(jsonContent.getJSONObject(0));
                JSONObject jContent = jsonContent.getJSONObject(0);

                if (jContent.has("social")) {
                    social = SocialMediaVODeserializer.loadFromJson(jContent.optJSONObject("social"));
                }
            }
        }

        PlaylistSongsDAO songsDAO = new PlaylistSongsDAO(getContext(), getIsTablet(), imageFolder);
        ListVO<PlaylistSongVO> songs = songsDAO.loadFromJSON(json);

        // A missing day becomes "today" and a missing hour or minute becomes 0.
        PlaylistVO playlistData = new PlaylistVO(
                json.optString(DAY, "today"),
                json.optInt(HOUR),
                json.optInt(MINUTE),
                songs,
                social,
                teaser);
        // a JSON null day comes back as the text "null"
        if ("null".equals(playlistData.getDay()))
            playlistData.setDay("today");
        return playlistData;
    }

    @Override
    public String getContainingElementName() {
        return null;
    }
}
