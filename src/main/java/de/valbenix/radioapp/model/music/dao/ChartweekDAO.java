/*
 * Reads the "chartlists" array of a charts response into a list with one ChartweekVO per element.
 * DownloadableListDAO holds the list logic; this class supplies only the container, the element
 * mapping and the array name.
 */
package de.valbenix.radioapp.model.music.dao;

import android.content.Context;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.dao.DownloadableListDAO;
import de.valbenix.radioapp.model.music.ChartweekVO;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartweekDAO extends DownloadableListDAO<ListVO<ChartweekVO>, ChartweekVO> {
    private static final String CHARTLISTS = "chartlists";
    private static final String CHARTWEEK = "chartweek";
    private static final String WEEK = "week";

    public ChartweekDAO(Context context, Boolean isTablet) {
        super(context, isTablet);
    }

    @Override
    protected ListVO<ChartweekVO> getDataInstance() {
        return new ListVO<>();
    }

    @Override
    protected ChartweekVO loadElementFromJSON(JSONObject json) throws JSONException {
        ChartweekVO chartweek = new ChartweekVO();
        // optString yields an empty string for a missing key, so a week entry without either field
        // still gets non-null values.
        chartweek.setChartWeek(json.optString(CHARTWEEK));
        chartweek.setWeek(json.optString(WEEK));
        return chartweek;
    }

    @Override
    public String getContainingElementName() {
        return CHARTLISTS;
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }
}
