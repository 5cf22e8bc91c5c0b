/*
 * Downloads and parses the horoscope list for one category and zodiac sign. The constructor builds
 * the URL from a phone or tablet format string, and builds a cache key from category and sign.
 * Through its overrides of CacheableListDAO, getDataInstance supplies a fresh ListVO and
 * loadElementFromJSON turns each JSON element into a HoroskopVO. Each field is copied only when
 * its key is present, so missing keys keep the HoroskopVO defaults.
 */
package de.valbenix.radioapp.model.horoskop.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.dao.CacheableListDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.horoskop.HoroskopVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public class HoroskopDAO extends CacheableListDAO<ListVO<HoroskopVO>, HoroskopVO> implements IZodiac {

    private final String SECTION_HEADLINE = "sectionHeadline";
    private final String SECTION_SUBLINE = "sectionSubline";
    private final String SECTION = "section";
    private final String IMAGE = "image";
    private final String CONTENT = "content";
    private final String ASTROTREND = "astrotrend";

    private String downloadUrl;
    private String hContent;
    private String imageFolder;
    private String cacheElement;
    private String zodiac;

    /**
     * isTablet selects the URL and the landscape suffix. The superclass receives isTablet and
     * isOnline, never landscape.
     */
    public HoroskopDAO(Context context, boolean isTablet, String horoskopKategorie, String zodiac, boolean isOnline, boolean landscape) {
        super(context, isTablet, isOnline);
        // Example: category "daily" and sign "leo" give folder "horoskop/daily" and cache key
        // "horoskop_daily_leo", so each sign is cached apart while images share one folder per
        // category.
        imageFolder = "horoskop/" + horoskopKategorie;
        cacheElement = "horoskop" + "_" + horoskopKategorie + "_" + zodiac;
        // Stays empty if context is null, since the URL format comes from the resources.
        downloadUrl = "";

        if (context != null) {
            String downLoadUrlFormat = context.getResources().getString(isTablet ? R.string.HOROSKOP_BASE_TABLET_URL : R.string.HOROSKOP_BASE_PHONE_URL);
            // The format receives the category as its first argument and the sign as its second.
            downloadUrl = String.format(downLoadUrlFormat, horoskopKategorie, zodiac);
            // The landscape flag is appended only for tablets, so phones ignore landscape.
            if (landscape && isTablet) downloadUrl += "&landscape=true";
        }
        this.zodiac = zodiac;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    protected ListVO<HoroskopVO> getDataInstance() {
        return new ListVO<HoroskopVO>();
    }

    @Override
    protected HoroskopVO loadElementFromJSON(JSONObject json) throws JSONException {
        HoroskopVO result = new HoroskopVO();

        if (json.has(SECTION_HEADLINE)) {
            result.setSectionHeadline(json.getString(SECTION_HEADLINE));
        }
        if (json.has(SECTION_SUBLINE)) {
            result.setSectionSubline(json.getString(SECTION_SUBLINE));
        }
        if (json.has(SECTION)) {
            result.setSection(json.getString(SECTION));
        }
        if (json.has(CONTENT)) {
            result.setContent(json.getString(CONTENT));
        }
        if (json.has(IMAGE)) {
            JSONObject imageObject = json.getJSONObject(IMAGE);
            // Unlike HitWuenschenDAO, no name pattern is passed here, only the context and the
            // folder.
            ScaledImageDAO imageDAO = new ScaledImageDAO(getContext(), imageFolder);
            result.setImage(imageDAO.loadFromJSON(imageObject));
        }
        if (json.has(ASTROTREND)) {
            // getInt throws JSONException if the value cannot be read as a number, which fails
            // this element.
            result.setAstrotrend(json.getInt(ASTROTREND));
        }

        if(json.has("social")){
            result.setSocial(SocialMediaVODeserializer.loadFromJson(json.optJSONObject("social")));
        }

        return result;
    }

    @Override
    public String getCacheElementName() {
        return cacheElement;
    }

    @Override
    public String getContainingElementName() {
        // The same "content" key is both the name handed to the superclass and the key of each
        // element's text.
        return CONTENT;
    }

}
