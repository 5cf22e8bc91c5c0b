/*
 * Applies the hash-based caching of CacheableDAO to lists. loadJSONArray compares the server hash
 * with the stored one, then either downloads a JSONArray and saves it under getCacheFileName() in
 * the cache folder, or reads the saved array. getData builds the result by asking getDataInstance
 * for an empty list and adding one element per array entry via loadElementFromJSON. This path does
 * not go through loadJSONObject, so the status flags of CacheableDAO keep whatever a previous
 * loadJSONObject call set.
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.configuration.CacheConfiguration;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.util.FileLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CacheableListDAO<TData extends ListVO<TElement>, TElement> extends CacheableDAO<TData> {

    private static final String TAG = CacheableListDAO.class.getSimpleName();

    public CacheableListDAO(Context context, Boolean isTablet, boolean isOnline) {
        super(context, isTablet, isOnline);
    }

    /**
     * overwrite the following protected method and fill the  ListVO returned by getDataInstance()
     * with the elements loaded by loadElementFromJSON()
     *
     * @return The Dataset or null if no Dataset could be downloaded.
     */
    public TData getData() {

        if (getDownloadUrl() == null)
            return null;

        TData data = null;
        // Any exception while loading or parsing, including runtime ones, is logged and turned
        // into a null result.
        try {
            JSONArray array = loadJSONArray();
            if (array != null) {
                data = loadFromJSON(array);
            }
        } catch (Exception e) {
            Log.e(TAG, "getData", e);
        }
        return data;
    }

    @Nullable
    protected JSONArray loadJSONArray() {
        if (getDownloadUrl() == null)
            return null;

        String hash = "";

        if (getIsOnline()) {
            hash = downloadHash();
        }

        JSONArray jsonArray;
        CacheConfiguration config = new CacheConfiguration();
        String cacheHash = config.getCachedHash(getCacheElementName());

        // Offline, the cached array is always read. Online, any mismatch, including a null hash,
        // triggers a download.
        if (getIsOnline() && !cacheHash.equalsIgnoreCase(hash)) {
            jsonArray = loadJSONArrayFromUrl();

            boolean result = FileLoader.saveJSONArrayInStorage(getApplicationContext(), CACHE_FOLDER, getCacheFileName(), jsonArray);
            // The hash is recorded only after the array was saved, so a failed save causes another
            // download on the next call.
            if (result) {
                config.setCachedHash(getCacheElementName(), hash);
                config.store();
            }
        } else {
            jsonArray = FileLoader.loadJSONArrayFromInternalStorage(getApplicationContext(), CACHE_FOLDER, getCacheFileName());
        }
        return jsonArray;
    }

    /**
     * First tries the response as an object holding the array under getContainingElementName(). If
     * that yields nothing, the URL is requested a second time and read as a bare JSONArray.
     */
    protected JSONArray loadJSONArrayFromUrl() {
        String url = getDownloadUrl();

        JSONArray jsonArray = null;
        try {
            JSONLoader finder = new de.ellefen.jsonloader.JSONLoader();
            JSONObject json = finder.getJSONObjectFromURL(url);
            if (json != null && json.has(getContainingElementName())) {
                jsonArray = json.getJSONArray(getContainingElementName());
            }
        } catch (JSONException e) {
            Log.e(TAG, "loadJSONArrayFromUrl: ", e);
        }

        if (jsonArray == null) {
            JSONLoader finder = new de.ellefen.jsonloader.JSONLoader();
            jsonArray = finder.getJSONArrayFromURL(url);
        }
        return jsonArray;
    }

    /**
     * A null array gives the empty list from getDataInstance rather than null. Each entry must be
     * a JSON object, or getJSONObject throws JSONException and aborts the whole list.
     */
    public TData loadFromJSON(JSONArray jsonArray) throws JSONException {

        // Generate Data Instance
        TData data = getDataInstance();

        if (jsonArray != null) {
            // push JSON Elements into Data Instance
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                data.add(loadElementFromJSON(item));
            }
        }

        return data;
    }


    @Override
    public TData loadFromJSON(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray(getContainingElementName());
        return loadFromJSON(jsonArray);
    }

    protected abstract TData getDataInstance();

    protected abstract TElement loadElementFromJSON(JSONObject json) throws JSONException;


}
