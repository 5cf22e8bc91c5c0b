/*
 * Turns downloaded JSON into a HitWuenschenVO, supplying the phone or tablet URL and a fixed cache
 * name through overrides of CacheableDAO. loadFromJSON walks the "content" array but builds a
 * section only from its first element, at index SECTION_0_CONTENT. loadContentSection fills that
 * HitWuenschenContentSectionVO with image, text, section name and social data. Images are parsed
 * by a ScaledImageDAO under the "hitwuenschen" folder.
 */
package de.valbenix.radioapp.model.hitwuenschen;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.CacheableDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HitWuenschenDAO extends CacheableDAO<HitWuenschenVO> {

    /**
     * Index of the only array element that loadFromJSON turns into a section.
     */
    public static final int SECTION_0_CONTENT = 0;

    private String downloadURL;
    private String imageFolder;

    private static final String IMAGE = "image";

    /**
     * The phone or tablet URL is fixed here; isOnline only reaches the superclass.
     */
    public HitWuenschenDAO(Context context, boolean isTablet, boolean isOnline) {
        super(context, isTablet, isOnline);
        imageFolder = "hitwuenschen";
        if (isTablet) {
            downloadURL = context.getResources().getString(R.string.HIT_WUENSCHEN_ALIAS_MUSICORDER_TABLET_URL);
        } else {
            downloadURL = context.getResources().getString(R.string.HIT_WUENSCHEN_ALIAS_MUSICORDER_PHONE_URL);
        }
    }

    @Override
    public String getDownloadUrl() {
        return downloadURL;
    }

    @Override
    public HitWuenschenVO loadFromJSON(JSONObject json) throws JSONException {
        // Null input yields null rather than an empty HitWuenschenVO.
        if (json == null)
            return null;

        HitWuenschenVO result = new HitWuenschenVO();
        // Without a content array the result is an empty HitWuenschenVO whose section0Content
        // stays null.
        if (json.has("content")) {
            JSONArray innerArray = json.getJSONArray("content");
            int length = innerArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject innerObject = innerArray.getJSONObject(i);

                // Every element is still fetched with getJSONObject, so an array of three objects
                // is fully read, but only element 0 is parsed into the result.
                if (i == SECTION_0_CONTENT) {
                    HitWuenschenContentSectionVO content = new HitWuenschenContentSectionVO();
                    loadContentSection(innerObject, content);
                    result.setSection0Content(content);
                }
            }
        }
        return result;
    }

    private void loadContentSection(JSONObject json, HitWuenschenContentSectionVO data) throws JSONException {
        if (json.has(IMAGE)) {
            JSONObject imageObject = json.getJSONObject(IMAGE);
            // A new ScaledImageDAO per section, given the context, the "teaser%1$s" pattern and
            // the "hitwuenschen" folder.
            ScaledImageDAO imageDAO = new ScaledImageDAO(getContext(), "teaser%1$s", imageFolder);
            data.setImage(imageDAO.loadFromJSON(imageObject));
        }
        // optString with a null fallback leaves content null when the key is missing, where
        // getString would throw.
        data.setContent(json.optString("content", null));
        loadSection(json, data);

        // optJSONObject hands null to the deserializer when "social" is present but not an object.
        if(json.has("social")){
            data.setSocial(SocialMediaVODeserializer.loadFromJson(json.optJSONObject("social")));
        }
    }

    private void loadSection(JSONObject json, HitWuenschenSectionVO data) throws JSONException {
        data.setSection(json.optString("section", null));
    }

    /**
     * A fixed key, so phone and tablet instances use the same cache name.
     */
    @Override
    public String getCacheElementName() {
        return "hitwuenschen";
    }

    /**
     * Returns null, whereas the list DAOs here name "content".
     */
    @Override
    public String getContainingElementName() {
        return null;
    }

}
