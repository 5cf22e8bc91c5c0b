/*
 * Parses a JSON array of news objects into a ListVO of NewsItemVO, using a NewsItemDAO with the
 * configured image folder for each element. The shorter constructor uses newsItems as the
 * containing element name, and the cache name prefixes that name with news/. getDownloadUrl
 * returns null; AdditionalContentDAO uses this class only to parse arrays it already holds.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.dao.CacheableListDAO;
import de.valbenix.radioapp.model.news.NewsItemVO;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItemsDAO extends CacheableListDAO<ListVO<NewsItemVO>, NewsItemVO> {

    private String imageFolder;
    private String containingElementName;


    public NewsItemsDAO(Context context, Boolean isTablet, String imageFolder, boolean useOnline) {
        this(context, isTablet, imageFolder, "newsItems", useOnline);

    }

    public NewsItemsDAO(Context context, Boolean isTablet, String imageFolder, String containingElementName, boolean useOnline) {
        super(context, isTablet, useOnline);
        this.imageFolder = imageFolder;
        this.containingElementName = containingElementName;
    }

    protected String getImageFolder() {
        return imageFolder;
    }

    @Override
    protected NewsItemVO loadElementFromJSON(JSONObject elementJSONObject) throws JSONException {
        // A fresh NewsItemDAO is made on every call, sharing this DAO's context and image folder.
        NewsItemDAO newsItemDAO = new NewsItemDAO(getContext(), getImageFolder());
        return newsItemDAO.loadFromJSON(elementJSONObject);
    }

    @Override
    protected ListVO<NewsItemVO> getDataInstance() {
        return new ListVO<NewsItemVO>();
    }

    @Override
    public String getContainingElementName() {
        return containingElementName;
    }

    @Override
    public String getCacheElementName() {
        // For example, the default name newsItems gives news/newsItems.
        return "news/" + getContainingElementName();
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }
}
