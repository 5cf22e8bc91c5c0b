/*
 * Base for reading a response's "songs" array into typed song lists. Each subclass supplies the
 * list container and a fresh element through getElementInstance. It then extends
 * loadElementFromJSON with its own field after calling super, which fills the artist, title,
 * cover, hook and shop links.
 */
package de.valbenix.radioapp.model.music.dao;

import android.content.Context;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.dao.DownloadableListDAO;
import de.valbenix.radioapp.model.music.SongVO;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SongsDAO<TElement extends SongVO> extends DownloadableListDAO<ListVO<TElement>, TElement> {
    private static final String SONGS = "songs";
    protected static final String ARTIST = "artist";
    protected static final String TITLE = "title";
    protected static final String COVER = "cover";
    protected static final String HOOK = "hook";
    protected static final String ITUNES = "ituneslink";
    protected static final String AMAZON = "amazonlink";
    protected static final String MUSICLOAD = "musicloadlink";
    protected static final String PLAYSTORE = "googleplaylink";

    /**
     * Exposed through getImageFolder; loadElementFromJSON does not read it.
     */
    private String imageFolder;

    public SongsDAO(Context context, Boolean isTablet, String imageFolder) {
        super(context, isTablet);
        this.imageFolder = imageFolder;
    }

    public String getImageFolder() {
        return imageFolder;
    }

    /**
     * Must return a new object on every call, since each JSON element is written into the instance
     * it receives.
     */
    public abstract TElement getElementInstance();

    @Override
    protected TElement loadElementFromJSON(JSONObject json) throws JSONException {
        TElement song = getElementInstance();

        song.setArtist(json.optString(ARTIST));
        song.setTitle(json.optString(TITLE));

        // The cover is set only when it is non-empty, so a song without a cover keeps whatever
        // value its new instance already holds.
        if (!json.optString(COVER).isEmpty()) {
            song.setCoverUrl(json.optString(COVER));
        }
        // The hook and shop links default to empty strings when the key is absent, so callers can
        // test isEmpty instead of checking for null.
        song.setHookUrl(json.optString(HOOK, ""));
        song.setItunesUrl(json.optString(ITUNES, ""));
        song.setAmazonUrl(json.optString(AMAZON, ""));
        song.setMusicloadUrl(json.optString(MUSICLOAD, ""));
        song.setPlaystoreUrl(json.optString(PLAYSTORE, ""));

        return song;
    }

    @Override
    public String getContainingElementName() {
        return SONGS;
    }
}
