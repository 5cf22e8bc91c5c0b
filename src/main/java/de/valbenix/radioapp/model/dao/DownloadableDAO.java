/*
 * Adds a download URL and a device flag to BaseDAO and turns one request into a model. getData
 * fetches a JSONObject from getDownloadUrl() and passes it to getData(JSONObject). That method
 * calls loadFromJSON only when the object exists and either no containing element name is set or
 * the object has that key.
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;

import de.ellefen.jsonloader.JSONLoader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownloadableDAO<TData> extends BaseDAO<TData> {

    /**
     * Only stored here and exposed through the getter and setter.
     */
    private Boolean isTablet;


    public DownloadableDAO(Context context, Boolean isTablet) {
        super(context);
        this.isTablet = isTablet;
    }

    public abstract String getContainingElementName();

    public abstract String getDownloadUrl();

    public TData getData() {
        TData data = null;
        String url = getDownloadUrl();
        JSONObject json = null;
        try {
            JSONLoader finder = new de.ellefen.jsonloader.JSONLoader();
            json = finder.getJSONObjectFromURL(url);
            data = getData(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Example: with a containing element name of items, a response without an items key returns
     * null instead of calling loadFromJSON.
     */
    protected TData getData(JSONObject json) throws JSONException {
        TData data = null;
        if (json != null) {
            if (getContainingElementName() == null || json.has(getContainingElementName())) {
                data = loadFromJSON(json);
            }
        }

        return data;
    }

    public Boolean getIsTablet() {
        return isTablet;
    }

    public void setIsTablet(Boolean isTablet) {
        this.isTablet = isTablet;
    }
}
