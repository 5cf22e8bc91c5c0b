/*
 * Gson model for a social media block. It holds a nested links object with four per-network URLs,
 * a share count and a headline. The JSON key names are kept as constants so that other classes,
 * such as the teaser check, can refer to them.
 */
package de.valbenix.radioapp.domain.model.content;

import com.google.gson.annotations.SerializedName;

public class SocialMediaContentModel {
    public static final String SOCIAL_MEDIA_KEY = "social";

    public static final String FIELD_TWITTER = "twitter";
    public static final String FIELD_FACEBOOK = "facebook";
    public static final String FIELD_WHATSAPP = "whatsapp";
    public static final String FIELD_COMMON = "common";

    public static final String FIELD_URL = "urls";
    public static final String FIELD_COUNT = "count";
    public static final String FIELD_HEADLINE = "headline";

    /**
     * Starts as an empty links object, so callers reading urls on a model built with new need no
     * null check.
     */
    @SerializedName(FIELD_URL)
    public SocialMediaLinks urls = new SocialMediaLinks();
    /**
     * Integer rather than int, so a count missing from the JSON stays null instead of becoming 0.
     */
    @SerializedName(FIELD_COUNT)
    public Integer count;
    @SerializedName(FIELD_HEADLINE)
    public String headline;

    public class SocialMediaLinks{
        public SocialMediaLinks() {
        }

        @SerializedName(FIELD_FACEBOOK)
        public String facebookUrl;
        @SerializedName(FIELD_TWITTER)
        public String twitterUrl;
        @SerializedName(FIELD_WHATSAPP)
        public String whatsappUrl;
        @SerializedName(FIELD_COMMON)
        public String commonUrl;
    }
}
