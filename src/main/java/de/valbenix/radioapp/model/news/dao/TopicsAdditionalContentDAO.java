/*
 * Fetches the extra news items shown with a topic detail straight from the network, without
 * caching. It parses them into an AdditionalContent through NewsItemsDAO.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.model.news.AdditionalContent;

import org.json.JSONArray;
import org.json.JSONException;

public class TopicsAdditionalContentDAO {


    private static final String IMAGE_FOLDER = "news";

    private Context context;
    private String downloadUrl;
    private boolean isOnline;

    /**
     * With a null context it returns early and leaves downloadUrl null, so later fetches return
     * null. The URL is the base plus type and id; for example, type "sport" and id 42 add
     * "sport&id=42".
     */
    public TopicsAdditionalContentDAO(Context applicationContext, boolean isTablet, int id, String newsType, boolean isOnline) {

        if(applicationContext == null){
            return;
        }

        context = applicationContext;

        this.isOnline = isOnline;

        if (isTablet) {
            downloadUrl = applicationContext.getResources().getString(R.string.TOPICS_DETAIL_WEITERE_MELDUNGEN_TABLET_URL);
        } else {
            downloadUrl = applicationContext.getResources().getString(R.string.TOPICS_DETAIL_WEITERE_MELDUNGEN_PHONE_URL);
        }

        downloadUrl += newsType + "&id=" + id;
    }


    /**
     * Returns null for a missing or empty URL or a null response. Otherwise it does a blocking
     * download on each call.
     */
    public AdditionalContent getAdditionalContentNews() throws JSONException {

        if(downloadUrl == null){
            return null;
        }

        if(downloadUrl.isEmpty()){
            return null;
        }

        JSONLoader jsonLoader = new JSONLoader();

        JSONArray jsonArray = jsonLoader.getJSONArrayFromURL(downloadUrl);

        if(jsonArray == null){
            return null;
        }

        AdditionalContent additionalContent = new AdditionalContent();

        // The tablet flag is fixed to false whatever was given to the constructor.
        NewsItemsDAO newsItemsDAO = new NewsItemsDAO(context, false, IMAGE_FOLDER, isOnline);


        additionalContent.addAdditionalNews1(newsItemsDAO.loadFromJSON(jsonArray));

        return additionalContent;
    }
}
