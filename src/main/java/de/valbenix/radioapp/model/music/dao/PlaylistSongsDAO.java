/*
 * Maps each element of a playlist response's "songs" array to a PlaylistSongVO. SongsDAO fills the
 * shared song fields, and this class adds zeit.
 */
package de.valbenix.radioapp.model.music.dao;

import android.content.Context;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.music.PlaylistSongVO;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistSongsDAO extends SongsDAO<PlaylistSongVO> {
    private static final String ZEIT = "zeit";
    private static final String imageFolder = "musik/playlist";

    public PlaylistSongsDAO(Context context, Boolean isTablet, String imageFolder) {
        super(context, isTablet, imageFolder);
    }

    @Override
    public PlaylistSongVO getElementInstance() {
        return new PlaylistSongVO();
    }

    @Override
    protected ListVO<PlaylistSongVO> getDataInstance() {
        return new ListVO<>();
    }

    @Override
    protected PlaylistSongVO loadElementFromJSON(JSONObject json) throws JSONException {
        // super builds the object through getElementInstance, so the result is already a
        // PlaylistSongVO and needs no cast.
        PlaylistSongVO song = super.loadElementFromJSON(json);
        song.setZeit(json.optString(ZEIT));
        return song;
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }
}
