/*
 * A Gson-mapped teaser element with section, image, content, social URL, section headline and
 * social media fields. A static method checks that a raw JSON object has the required keys before
 * mapping.
 */
package de.valbenix.radioapp.domain.model.content;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public class TeaserContentElement extends ContentElement {
    public static final String FIELD_SECTION = "section";
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_CONTENT = "content";
    /**
     * Static but not final, unlike the field keys around it.
     */
    public static String TYPE = "teaser";
    public static final String FIELD_SOCIAL_MEDIA_URL = "socialmediaURL";
    public static final String FIELD_SECTION_HEADLINE = "sectionHeadline";

    @SerializedName(FIELD_SECTION)
    public String section;
    @SerializedName(FIELD_IMAGE)
    public Image image = new Image();
    @SerializedName(FIELD_CONTENT)
    public String content;
    @SerializedName(FIELD_SOCIAL_MEDIA_URL)
    public String socialmediaURL;
    @SerializedName(FIELD_SECTION_HEADLINE)
    public String sectionHeadline;
    @SerializedName(SocialMediaContentModel.SOCIAL_MEDIA_KEY)
    public SocialMediaContentModel socialMedia = new SocialMediaContentModel();

    /**
     * Requires five keys; sectionHeadline is not checked and may be absent. Only the presence of a
     * key is tested, so a key holding a JSON null still passes.
     */
    public static boolean validateJsonObject(JsonObject json) {
        return json.has(TeaserContentElement.FIELD_SECTION)
                && json.has(TeaserContentElement.FIELD_IMAGE)
                && json.has(TeaserContentElement.FIELD_CONTENT)
                && json.has(TeaserContentElement.FIELD_SOCIAL_MEDIA_URL)
                && json.has(SocialMediaContentModel.SOCIAL_MEDIA_KEY);
    }
}
