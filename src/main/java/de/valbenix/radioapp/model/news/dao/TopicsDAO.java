/*
 * Loads a list of topic (magazine) news items by reusing NewsItemsDAO's parsing, with the "topics"
 * image folder. Three constructors build the download URL differently. The cache key is "topics_"
 * plus the category, and the items are read from the "topics" element.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.util.Log;

public class TopicsDAO extends NewsItemsDAO {

    private final static String IMAGE_FOLDER = "topics";
    private final String TOPICS = "topics";

    private String downloadURL;

    private String m_category;

     /**
      * Resolves the string resource for the category and delegates; context must not be null here.
      */
     public TopicsDAO(Context context, boolean tablet, int category, boolean online) {
        this(context,tablet, context.getString(category), online);
    }

    /**
     * Fills the magazine URL format with the category; with a null context the URL stays null.
     */
    public TopicsDAO(Context context, boolean tablet, String category, boolean online) {
        super(context, tablet, IMAGE_FOLDER, online);
        Log.d("TopicsDAO", "### CREATE NEW TOPIC ###");
        m_category = category;
        if(context != null) {
            if (tablet) {
                downloadURL = context.getResources().getString(
                        R.string.NACHRICHTEN_MAGAZIN_TABELT_URL, category);
            } else {
                downloadURL = context.getResources().getString(
                        R.string.NACHRICHTEN_MAGAZIN_PHONE_URL, category);
            }
        }
    }

    /**
     * Takes the URL as given; the category is used only for the cache key.
     */
    public TopicsDAO(Context context, boolean tablet, String category, String downloadUrl, boolean online) {
        super(context, tablet, IMAGE_FOLDER, online);
        m_category = category;
        downloadURL = downloadUrl;
    }

    @Override
    public String getDownloadUrl() {
        return downloadURL;
    }

    @Override
    protected String getImageFolder() {
        return super.getImageFolder();
    }

    @Override
    public String getCacheElementName() {
        return TOPICS + "_" + m_category;
    }

    @Override
    public String getContainingElementName() {
        return  TOPICS;
    }
}
