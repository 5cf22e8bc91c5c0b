/*
 * Loads the Impressum page as a list of sections. The URL is looked up on each call from phone or
 * tablet resources, and each JSON element becomes an ImpressumContentVO with section, text and
 * social data. The cache key is the fixed "impressum".
 */
package de.valbenix.radioapp.model.impressum.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.CacheableListDAO;
import de.valbenix.radioapp.model.impressum.ImpressumContentVO;
import de.valbenix.radioapp.model.impressum.ImpressumVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressumDAO extends CacheableListDAO<ImpressumVO, ImpressumContentVO> {

    private final String SECTION = "section";
    private final String CONTENT = "content";
    private final String CACHEELEMENT = "impressum";

    public ImpressumDAO(Context context, boolean isTablet, boolean isOnline) {
        super(context, isTablet, isOnline);
    }

    @Override
    public String getDownloadUrl() {
        // Returns null instead of a URL when no application context is available.
        String result = null;
        Context context = getApplicationContext();
        if (context != null)
            result = context.getResources().getString(getIsTablet() ? R.string.IMPRESSUM_TABLET_URL : R.string.IMPRESSUM_PHONE_URL);
        return result;
    }

    @Override
    protected ImpressumVO getDataInstance() {
        return new ImpressumVO();
    }

    @Override
    protected ImpressumContentVO loadElementFromJSON(JSONObject json) throws JSONException {
        ImpressumContentVO element = new ImpressumContentVO();
        if (json.has(SECTION)) {
            element.setSection(json.getString(SECTION));
        }
        // The text key comes from getContainingElementName, so changing that key changes both the
        // name the superclass is given and the field read here.
        if (json.has(getContainingElementName())) {
            element.setContent(json.getString(getContainingElementName()));
        }

        if (json.has("social")) {
            element.setSocial(SocialMediaVODeserializer.loadFromJson(json.optJSONObject("social")));
        }
        return element;
    }

    @Override
    public String getCacheElementName() {
        return CACHEELEMENT;
    }

    @Override
    public String getContainingElementName() {
        return CONTENT;
    }
}
