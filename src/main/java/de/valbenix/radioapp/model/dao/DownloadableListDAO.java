/*
 * Turns a downloaded JSON array into a ListVO. getData calls loadJSONArrayFromUrl, then
 * loadFromJSON(JSONArray) fills the empty list from getDataInstance with one element per entry,
 * each built by loadElementFromJSON. CacheByTimeListDAO overrides loadJSONArrayFromUrl to put a
 * cache in front of the download without changing how the list is built.
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;

import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.model.ListVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownloadableListDAO<TData extends ListVO<TElement>, TElement> extends DownloadableDAO<TData> {

    private static final String TAG = DownloadableListDAO.class.getSimpleName();


    public DownloadableListDAO(Context context, Boolean isTablet) {
        super(context, isTablet);
    }


    /**
     * overwrite the following protected method and fill the  ListVO returned by getDataInstance()
     * with the elements loaded by loadElementFromJSON()
     *
     * @return The Dataset or null if no Dataset could be downloaded.
     */
    public TData getData() {
        TData data = null;
        try {
            // A null array from the loader leaves the result null, while an empty array yields an
            // empty list.
            JSONArray jsonArray = loadJSONArrayFromUrl();
            if (jsonArray != null) {
                data = loadFromJSON(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * With a containing element name, the response is first read as an object and the array is
     * taken from that key. When there is no name, the key is missing or the object is null, the
     * URL is fetched again as a bare JSONArray. A value under the key that is not an array throws
     * JSONException to the caller.
     */
    protected JSONArray loadJSONArrayFromUrl() throws JSONException {
        String url = getDownloadUrl();

        JSONArray jsonArray = null;
        if (getContainingElementName() != null) {
            JSONLoader finder = new de.ellefen.jsonloader.JSONLoader();
            JSONObject json = finder.getJSONObjectFromURL(url);
            if (json != null && json.has(getContainingElementName())) {
                jsonArray = json.getJSONArray(getContainingElementName());
            }
        }

        if (jsonArray == null) {
            JSONLoader finder = new de.ellefen.jsonloader.JSONLoader();
            jsonArray = finder.getJSONArrayFromURL(url);
        }
        return jsonArray;
    }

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
        // Unlike getData(JSONObject), this throws JSONException when the containing element is
        // missing.
        JSONArray jsonArray = json.getJSONArray(getContainingElementName());
        return loadFromJSON(jsonArray);
    }

    protected abstract TData getDataInstance();

    protected abstract TElement loadElementFromJSON(JSONObject json) throws JSONException;


}
