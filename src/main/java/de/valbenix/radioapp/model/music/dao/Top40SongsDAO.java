/*
 * Maps each element of a charts response's "songs" array to a Top40SongVO. SongsDAO reads the
 * common fields and this class adds the chart position.
 */
package de.valbenix.radioapp.model.music.dao;

import android.content.Context;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.music.Top40SongVO;

import org.json.JSONException;
import org.json.JSONObject;

public class Top40SongsDAO extends SongsDAO<Top40SongVO> {
    private static final String POSITION = "position";

    public Top40SongsDAO(Context context, Boolean isTablet, String imageFolder) {
        super(context, isTablet, imageFolder);
    }

    @Override
    protected ListVO<Top40SongVO> getDataInstance() {
        return new ListVO<>();
    }


    @Override
    public Top40SongVO getElementInstance() {
        return new Top40SongVO();
    }

    @Override
    protected Top40SongVO loadElementFromJSON(JSONObject json) throws JSONException {
        Top40SongVO song = super.loadElementFromJSON(json);
        // A missing position becomes 0, the same value the empty constructor sets.
        song.setPosition(json.optInt(POSITION, 0));
        return song;
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }

}
