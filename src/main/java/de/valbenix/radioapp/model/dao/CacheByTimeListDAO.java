/*
 * Adds the same time-based cache as CacheByTimeDAO to list DAOs, but at the level of the raw
 * JSONArray. The inherited getData calls this override of loadJSONArrayFromUrl, so list building
 * through getDataInstance and loadElementFromJSON stays unchanged. Fresh arrays come from the
 * superclass download and are stored under cacheKey in the CacheByTime folder.
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;

import de.valbenix.radioapp.configuration.CacheByTimeConfiguration;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.util.FileLoader;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class CacheByTimeListDAO<TData extends ListVO<TElement>, TElement> extends DownloadableListDAO<TData, TElement> {

    private static final String TAG = CacheByTimeListDAO.class.getSimpleName();

    private static final String CACHE_FOLDER = "CacheByTime";


    private long reloadDelayMillis = 1000 * 60 * 5;
    private String cacheKey;

    public CacheByTimeListDAO(Context context, Boolean isTablet, String cacheKey) {
        super(context, isTablet);
        this.cacheKey = cacheKey;
    }

    public CacheByTimeListDAO(Context context, Boolean isTablet, String cacheKey, long updateDelayMillis) {
        super(context, isTablet);
        this.reloadDelayMillis = updateDelayMillis;
        this.cacheKey = cacheKey;
    }

    public void setReloadDelay(long millis) {
        this.reloadDelayMillis = millis;
    }

    public void setReloadDelayMinutes(int min) {
        this.reloadDelayMillis = min * 1000L * 60;
    }

    public void setReloadDelayHour(int hour) {
        this.reloadDelayMillis = hour * 1000L * 60 * 60;
    }


    @Override
    public JSONArray loadJSONArrayFromUrl() throws JSONException {
        CacheByTimeConfiguration config = new CacheByTimeConfiguration();

        Long timeStamp = config.getCachedTimeStamp(cacheKey);

        JSONArray data;
        // While now minus the stored timestamp is below reloadDelayMillis, the cached array is
        // returned and the network is not touched. For example, a 4-minute-old entry with a
        // 5-minute delay is served from the cache.
        if (System.currentTimeMillis() - timeStamp < reloadDelayMillis) {
            //Load from cache
            data = FileLoader.loadJSONArrayFromInternalStorage(getApplicationContext(), CACHE_FOLDER, cacheKey);
        } else {
            data = super.loadJSONArrayFromUrl();
            // The timestamp is stored only after a successful save, which keeps cache age and
            // cache content in step. If saving fails, the next call downloads again.
            boolean result = FileLoader.saveJSONArrayInStorage(getApplicationContext(), CACHE_FOLDER, cacheKey, data);
            if (result) {
                config.setCachedTimeStamp(cacheKey, System.currentTimeMillis());
                config.store();
            }
        }
        return data;
    }

}
