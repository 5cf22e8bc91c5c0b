/*
 * Supplies CacheableDAO with what it needs to load the web-view style sheet: the download address,
 * the JSON parser and the cache element name "css". Parsing is handed to CssVODeserializer
 * together with the context.
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;

import de.ellefen.app.android.radio.BuildConfig;
import de.valbenix.radioapp.api.deserializer.CssVODeserializer;
import de.valbenix.radioapp.model.CssVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the style sheet for web views ({style, hash}) from the same address as StyleService,
 * cached by hash like the other content.
 */
public class CssDAO extends CacheableDAO<CssVO> {

    private static final String CACHE_ELEMENT = "css";

    private final String downloadURL;

    public CssDAO(Context context, Boolean isTablet, boolean isOnline) {
        super(context, isTablet, isOnline);
        // The address is fixed at construction. For a tablet it is the base URL plus
        // "tabletandroid/css/style.json", otherwise the base URL plus "android/css/style.json".
        // The ternary unboxes isTablet, so a null flag throws a NullPointerException here.
        downloadURL = BuildConfig.API_BASE_URL + (isTablet ? "tabletandroid/" : "android/") + "css/style.json";
    }

    @Override
    public String getDownloadUrl() {
        return downloadURL;
    }

    @Override
    public CssVO loadFromJSON(JSONObject json) throws JSONException {
        return CssVODeserializer.loadFromJSON(getContext(), json);
    }

    @Override
    public String getCacheElementName() {
        return CACHE_ELEMENT;
    }

    @Override
    public String getContainingElementName() {
        return null;
    }
}
