/*
 * Fetches the extra news shown next to one article, chosen by category and id, and turns the JSON
 * reply into an AdditionalContent. The constructor builds the request URL once from a phone or
 * tablet string resource plus the category and id. loadFromJSON parses the two news arrays through
 * NewsItemsDAO and reads the optional hash. The cache key is built from the same category and id,
 * so each article gets its own cache entry.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.dao.CacheableDAO;
import de.valbenix.radioapp.model.news.AdditionalContent;
import de.valbenix.radioapp.model.news.NewsItemVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalContentDAO extends CacheableDAO<AdditionalContent> {

    private final String ADDITIONALNEWS1 = "additionalNews1";
    private final String ADDITIONALNEWS2 = "additionalNews2";
    private final String HASH = "hash";
    private final String IMAGE_FOLDER = "news";
    String m_category;
    int m_id;
    private String downloadUrl;

    public AdditionalContentDAO(Context context, boolean isTablet, int id, String category, boolean isOnline) {
        super(context, isTablet, isOnline);
        this.m_category = category;
        this.m_id = id;
        if (isTablet) {
            downloadUrl = context.getResources().getString(R.string.NACHRICHTEN_DETAIL_WEITERE_MELDUNGEN_TABLET_URL);
        } else {
            downloadUrl = context.getResources().getString(R.string.NACHRICHTEN_DETAIL_WEITERE_MELDUNGEN_PHONE_URL);
        }

        // Category is appended directly, then &id= and the id; for example, category sport with id
        // 42 adds sport&id=42 to the base string.
        downloadUrl = downloadUrl + category + "&id=" + id;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }


    @Override
    public AdditionalContent loadFromJSON(JSONObject jsonObject)
            throws JSONException {
        AdditionalContent additionalContent = new AdditionalContent();

        if (jsonObject.has(ADDITIONALNEWS1)) {
            JSONArray elementsArray = jsonObject.getJSONArray(ADDITIONALNEWS1);
            // A fresh NewsItemsDAO using the news image folder parses each array. A missing key
            // leaves the matching list empty, not null.
            NewsItemsDAO newsItemsDAO = new NewsItemsDAO(getContext(), getIsTablet(), IMAGE_FOLDER, getIsOnline());
            ListVO<NewsItemVO> result = newsItemsDAO.loadFromJSON(elementsArray);
            additionalContent.addAdditionalNews1(result);
        }

        if (jsonObject.has(ADDITIONALNEWS2)) {
            JSONArray elementsArray = jsonObject.getJSONArray(ADDITIONALNEWS2);
            NewsItemsDAO newsItemsDAO = new NewsItemsDAO(getContext(), getIsTablet(), IMAGE_FOLDER, getIsOnline());
            ListVO<NewsItemVO> result = newsItemsDAO.loadFromJSON(elementsArray);
            additionalContent.addAdditionalNews2(result);
        }

        if (jsonObject.has(HASH)) {
            additionalContent.setHash(jsonObject.getString(HASH));
        }


        return additionalContent;
    }

    @Override
    public String getCacheElementName() {
        // For example, category sport with id 42 gives additionalnews_sport_42.
        return "additionalnews_" + m_category + "_" + m_id;
    }

    @Override
    public String getContainingElementName() {
        return null;
    }

}
