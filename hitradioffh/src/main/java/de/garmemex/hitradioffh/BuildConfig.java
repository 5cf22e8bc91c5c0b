package de.garmemex.hitradioffh;

/**
 * Written as the Android build would generate it. BASE_URL is a build setting (pom property
 * station.base.url, filled in by the stage-build-config execution).
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.ellefen.app.android.radio.hitradioffh";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "9.3.2";
  public static final String BASE_URL = "${station.base.url}";
}
