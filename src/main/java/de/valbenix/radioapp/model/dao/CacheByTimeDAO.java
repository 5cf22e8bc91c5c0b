/*
 * Adds a time-based cache to a downloadable DAO. getData reads the JSON stored under cacheKey in
 * the CacheByTime folder while the timestamp recorded for that key is younger than
 * reloadDelayMillis. Otherwise it downloads fresh JSON, saves it and records the new timestamp.
 * Either way, the JSON is parsed through the inherited getData(JSONObject).
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;

import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.configuration.CacheByTimeConfiguration;
import de.valbenix.radioapp.util.FileLoader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CacheByTimeDAO<TData> extends DownloadableDAO<TData> {

    private static final String TAG = CacheByTimeDAO.class.getSimpleName();

    private static final String CACHE_FOLDER = "CacheByTime";


    /**
     * Defaults to 300000 ms, i.e. five minutes. The constructor with updateDelayMillis or any of
     * the setters replaces it.
     */
    private long reloadDelayMillis = 1000 * 60 * 5;
    private String cacheKey;

    public CacheByTimeDAO(Context context, Boolean isTablet, String cacheKey) {
        super(context, isTablet);
        this.cacheKey = cacheKey;
    }

    public CacheByTimeDAO(Context context, Boolean isTablet, String cacheKey, long updateDelayMillis) {
        super(context, isTablet);
        this.reloadDelayMillis = updateDelayMillis;
        this.cacheKey = cacheKey;
    }

    public void setReloadDelay(long millis) {
        this.reloadDelayMillis = millis;
    }

    public void setReloadDelayMinutes(int min) {
        // Multiplying by the long literal keeps the product in long arithmetic, so 5 minutes gives
        // 300000 ms without int overflow.
        this.reloadDelayMillis = min * 1000L * 60;
    }

    public void setReloadDelayHour(int hour) {
        this.reloadDelayMillis = hour * 1000L * 60 * 60;
    }


    public TData getData() {
        CacheByTimeConfiguration config = new CacheByTimeConfiguration();

        Long timeStamp = config.getCachedTimeStamp(cacheKey);

        JSONObject json = null;
        // Example: a timestamp saved 120000 ms ago with the default delay gives 120000 < 300000,
        // so the cached file is read and no request is made.
        if (System.currentTimeMillis() - timeStamp < reloadDelayMillis) {
            json = FileLoader.loadJSONFromInternalStorage(getApplicationContext(), CACHE_FOLDER, cacheKey);
        } else {
            String url = getDownloadUrl();
            JSONLoader finder = new de.ellefen.jsonloader.JSONLoader();
            json = finder.getJSONObjectFromURL(url);
            boolean result = FileLoader.saveJSONInStorage(getApplicationContext(), CACHE_FOLDER, cacheKey, json);
            // The timestamp only advances when the file was written, so a failed save leads to
            // another download on the next call.
            if (result) {
                config.setCachedTimeStamp(cacheKey, System.currentTimeMillis());
                config.store();
            }
        }

        TData data = null;
        try {
            data = getData(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
