/*
 * String IDs for app pages shared by all configurations, used as SmartLink page IDs (as in
 * BaseTargetFactory) plus the keys of the regional news categories. As interface fields they are
 * implicitly public, static and final.
 */
package de.valbenix.radioapp;

@SuppressWarnings("WeakerAccess")
public interface CommonFragmentConstants {

    /**
     * Each regional category value equals the FN_ page ID of the same region (e.g. "rheinmain"),
     * so a bare string does not show which of the two constants it came from.
     */
    public final static String CATEGORY_NEWS_HESSEN_RHEINMAIN = "rheinmain";
    public final static String CATEGORY_NEWS_HESSEN_MITTELHESSEN = "mittelhessen";
    public final static String CATEGORY_NEWS_HESSEN_SUEDHESSEN = "suedhessen";
    public final static String CATEGORY_NEWS_HESSEN_WIESBADEN = "wiesbaden";
    public final static String CATEGORY_NEWS_HESSEN_NORDHESSEN = "nordhessen";
    public final static String CATEGORY_NEWS_HESSEN_OSTHESSEN = "osthessen";

    public final static String FN_PROFILE = "profile";
    public final static String FN_PROFILE_SETTINGS = "profile-settings";
    public final static String FN_ENHANCED_PUSH_MOCK = "notification-mock";
    public final static String FN_NOTIFICATION_SETTINGS = "notification-settings";

    /**
     * Holds only the leading part of an ID, ending in "-", so it has to be matched as a prefix and
     * not as a whole value.
     */
    public final static String FN_TOPIC_PREFIX = "topic-";

    /**
     * The page used for the top news breadcrumb in BaseTargetFactory.
     */
    public final static String FN_TOPNEWS = "topnews";
    public final static String FN_EXTERN = "extern";
    public final static String FN_NEWS_ARTICLE = "news";
    public final static String FN_HITNEWS = "hitnews";
    public final static String FN_HESSEN = "hessen";
    public final static String FN_SPORT = "sport";
    public final static String FN_TRAFFIC = "traffic";
    public final static String FN_WEATHER = "weather";
    public final static String FN_FLIGHTDATA = "flightdata";
    public final static String FN_ALERT = "alert";
    public final static String FN_PARKING = "parking";
    public final static String FN_BLITZER = "blitzer";
    public final static String FN_CCTVCAMERAS = "cctvcameras";
    public final static String FN_ASTRO = "astro";
    public final static String FN_HELP = "help";
    /**
     * "imprint" and "impress" are separate values; one does not match the other.
     */
    public final static String FN_IMPRINT = "imprint";
    public final static String FN_IMPRESS = "impress";
    public final static String FN_FEEDBACK = "feedback";
    public final static String FN_EXIT = "exit";
    public final static String FN_PLAYLIST = "playlist";
    public final static String FN_WUNSCHHIT = "wunschhit";
    public final static String FN_TOP_40 = "top40";
    public final static String FN_SCHULAUSFAELLE = "schulausfaelle";
    public final static String FN_WEBRADIO = "webradio";
    public final static String FN_WEBCAMS = "webcams";
    /**
     * These six region IDs repeat the CATEGORY_NEWS_HESSEN_ values above.
     */
    public final static String FN_MITTELHESSEN = "mittelhessen";
    public final static String FN_RHEINMAIN = "rheinmain";
    public final static String FN_SUEDHESSEN = "suedhessen";
    public final static String FN_WIESBADEN= "wiesbaden";
    public final static String FN_NORDHESSEN= "nordhessen";
    public final static String FN_OSTHESSEN= "osthessen";
    /**
     * The service overview's ID is "verkehr", not "traffic", which belongs to FN_TRAFFIC.
     */
    public final static String FN_SERVICE_OVERVIEW = "verkehr";
    public final static String FN_VTIPPS = "vtipps";
    public final static String FN_MAGAZIN = "magazin";
    public final static String FN_FUELSPY = "fuelspy";
    public final static String FN_TILESCONFIG = "tilesconfig";
    public final static String FN_RESET_HOMEPAGE = "reset-homepage";

    public final static String FN_PODCASTS = "podcasts";
    public final static String FN_WEBVIEW = "webview";
    /**
     * Derived from FN_WEBVIEW, so it evaluates to "webview-" and follows any change to that
     * constant.
     */
    public final static String FN_WEBVIEW_PREFIX = FN_WEBVIEW + "-";
    public final static String FN_MORNINGSHOW = "morningshow";
    public final static String FN_SETTINGS = "settings";
}
