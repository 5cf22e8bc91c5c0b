package de.valbenix.radioapp.model.news.wetter.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.dao.CacheByTimeListDAO;
import de.valbenix.radioapp.model.news.wetter.WeatherRegionVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the list of all possible weather regions from a json file on the downloadURL and creates the
 * ListVO object containing the WeatherRegionVO Elements. It extends CacheByTimeListDAO
 * so there is an caching of the read data.
 */
public class WeatherRegionListDAO extends CacheByTimeListDAO<ListVO<WeatherRegionVO>, WeatherRegionVO> {

    private String downloadURL = "";
    private static final String CACHE_KEY = "regions";
    private static final int reloadDelayHours = 24;

    /**
     * Basic constructor, needs a context to get string resources;
     *
     * @param context - application context
     * @param isTablet - whether we are on a tablet or smartphone
     */
    public WeatherRegionListDAO(Context context, Boolean isTablet) {
        // isTablet is unboxed on the next line, so it must not be null.
        super(context, isTablet, CACHE_KEY);
        // Phone and tablet read different URLs from string resources, and the choice is fixed for
        // the lifetime of this DAO.
        int resource = isTablet ? R.string.WETTER_REGION_TABLET_URL
                : R.string.WETTER_REGION_PHONE_URL;
        downloadURL = context.getResources().getString(resource);
        // Cached regions are reused for 24 hours before a reload is attempted.
        setReloadDelayHour(reloadDelayHours);
    }

    /**
     * Returns a new instance of our list data VO class
     *
     * @return new 'empty' instance of our ListVO object containing WeatherRegionVO elements
     */
    @Override
    protected ListVO<WeatherRegionVO> getDataInstance() {
        return new ListVO<WeatherRegionVO>();
    }

    /**
     * Creates the WeatherRegionVO element from the given JSONObject
     *
     * @param jsonElement - object containing the data of the WeatherRegionVO
     * @return object containing data read from json file
     * @throws JSONException
     */
    @Override
    protected WeatherRegionVO loadElementFromJSON(JSONObject jsonElement) throws JSONException {
        // Each element goes through WeatherRegionDAO, so its field defaults and image handling
        // apply to every list entry.
        WeatherRegionDAO subDAO = new WeatherRegionDAO(getContext());
        return subDAO.loadFromJSON(jsonElement);
    }

    /**
     * @return the file location from where we can get the data
     */
    @Override
    public String getDownloadUrl() {
        return downloadURL;
    }

    /**
     * In the json file the actual list is not in an own JSONObject so return null
     *
     * @return null - since there is no JSONObject containing the list of elements
     */
    @Override
    public String getContainingElementName() {
        return null;
    }
}
