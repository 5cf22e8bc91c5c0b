/*
 * Permission name constants: one platform permission string and one permission scoped to the
 * application id.
 */
package de.ellefen.app.android.radio;

public final class Manifest {
  public static final class permission {
    public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";

    public static final String MAPS_RECEIVE="de.ellefen.app.android.radio.hitradioffh.MAPS_RECEIVE";
  }
}
