/*
 * Downloads the charts for one chart week and assembles a ChartsVO from one JSON object.
 * loadFromJSON hands the same root object to three readers: the teaser from the first "content"
 * entry, the songs through Top40SongsDAO and the week list through ChartweekDAO. Each reader finds
 * its own array by name. The download URL is a string resource chosen by device type, with the
 * chart week filled in.
 */
package de.valbenix.radioapp.model.music.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.TeaserContentSectionVO;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.dao.TeaserContentDAO;
import de.valbenix.radioapp.model.music.ChartsVO;
import de.valbenix.radioapp.model.music.ChartweekVO;
import de.valbenix.radioapp.model.music.Top40SongVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartsDAO extends DownloadableDAO<ChartsVO> {
    private static final String CONTENT = "content";
    private String chartWeek;
    private String imageFolder;

    public ChartsDAO(Context context, Boolean isTablet, String chartWeek, String imageFolder) {
        super(context, isTablet);
        this.chartWeek = chartWeek;
        this.imageFolder = imageFolder;
    }

    @Override
    public String getDownloadUrl() {
        Context context = getApplicationContext();
        // Without an application context there is no resource to format, so null is returned
        // instead of a URL.
        if (context == null) {
            return null;
        }

        int id = getIsTablet() ? R.string.MUSIK_TOP40_TABLET_URL : R.string.MUSIK_TOP40_PHONE_URL;
        return context.getString(id, chartWeek);
    }

    @Override
    public ChartsVO loadFromJSON(JSONObject json) throws JSONException {
        TeaserContentDAO teaserDAO = new TeaserContentDAO(getContext(), getIsTablet(), imageFolder);

        TeaserContentSectionVO teaser = null;

        // A missing or empty content array leaves teaser null. Only the first entry is read; any
        // later ones are ignored.
        if (json.has(CONTENT)) {
            JSONArray jsonContent = json.getJSONArray(CONTENT);

            if (jsonContent.length() > 0) {
                teaser = teaserDAO.loadFromJSON(jsonContent.getJSONObject(0));
            }
        }

        // Both list readers get the root object, not a child, because each looks up its own array:
        // "songs" for the songs and "chartlists" for the weeks.
        Top40SongsDAO top40SongsDAO = new Top40SongsDAO(getContext(), getIsTablet(), imageFolder);
        ListVO<Top40SongVO> songs = top40SongsDAO.loadFromJSON(json);

        ChartweekDAO weekDAO = new ChartweekDAO(getContext(), getIsTablet());
        ListVO<ChartweekVO> chartweeks = weekDAO.loadFromJSON(json);

        return new ChartsVO(chartweeks, songs, teaser);
    }

    @Override
    public String getContainingElementName() {
        return null;
    }
}
