package de.ellefen.app.android.radio;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final boolean STRICT_MODE = false;
  public static final boolean LOG_ENABLED = false;
  public static final boolean IMAGE_LOADER_LOGGER_ENABLED = false;
  public static final boolean IMAGE_LOADER_CACHE_INDICATOR_ENABLED = false;
  public static final boolean TRACKING_ENABLED = true;
  public static final boolean TRACKING_LOGGER_ENABLED = false;
  public static final boolean TRACKING_TOAST_ENABLED = false;
  public static final boolean FILE_LOG_ENABLED = false;
  public static final boolean VALIDATE_VIDEOPLAZA = false;
  public static final boolean DEBUG_ADVERTISEMENT_FORCE_VIDEOPLAZA = false;
  public static final boolean DEBUG_ADVERTISEMENT_FORCE_RMSI = false;
  public static final boolean DEBUG_ADVERTISEMENT_IGNORE_CAPPING = false;
  public static final boolean DEBUG_ADVERTISEMENT_CATEGORIES = false;
  public static final int PAGE_COUNT_TO_DISPLAY_RATING = 50;
  public static final boolean FEATURE_DISQUS_ENABLED = true;
  public static final boolean FEATURE_SHOW_LEFT_MENU = true;
  public static final boolean DEBUG_NEWS_TICKER = false;
  public static final String BASE_URL = "${station.base.url}";
  public static final String API_BASE_URL = "${api.base.url}";
  public static final String DISQUS_BASE_URL = "${disqus.base.url}";
  public static final String FLAVOR = "ffh";
  public static final String APPLICATION_ID = "de.ellefen.app.android.radio.hitradioffh";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "5.6.2";

}
