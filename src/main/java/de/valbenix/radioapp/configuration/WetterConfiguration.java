/*
 * Holds weather-screen state in preferences: whether to use the device location, the last known
 * region, city and coordinates, and two image URLs. Coordinates are kept as strings under
 * "Wetter/LastKnownLocation/Lat" and "Wetter/LastKnownLocation/Long".
 */
package de.valbenix.radioapp.configuration;

import android.location.Location;

public class WetterConfiguration extends ConfigurationBase {
    private static final String BIG = "/Big";
    private static final String SMALL = "/Small";
    private static final String LAT = "/Lat";
    private static final String LONG = "/Long";
    private static final String IMAGE_URL = "Wetter/ImageUrl";
    private static final String LAST_KNOWN_LOCATION = "Wetter/LastKnownLocation";
    private static final String LAST_KNOWN_REGION = "Wetter/LastKnownRegion";
    private static final String LAST_KNOWN_CITY = "Wetter/LastKnownCity";
    private static final String USE_OWN_LOCATION = "Wetter/UseOwnLocation";

    public Boolean getUseOwnLocation() {
        return getPreferences().getBoolean(USE_OWN_LOCATION, false);
    }

    public void setUseOwnLocation(Boolean ownLocation) {
        getEditor().putBoolean(USE_OWN_LOCATION, ownLocation);
    }


    public int getLastKnownRegion() {
        // 0 when no region was stored.
        return getPreferences().getInt(LAST_KNOWN_REGION, 0);
    }

    public void setLastKnwonRegion(int region) {
        getEditor().putInt(LAST_KNOWN_REGION, region);
    }

    public String getLastKnownCity() {
        return getPreferences().getString(LAST_KNOWN_CITY, "");
    }

    public void setLastKnownCity(String city) {
        getEditor().putString(LAST_KNOWN_CITY, city);
    }

    public Location getLastKnownLocation() {
        Location result = null;
        // Missing or empty values become "0.0"; a stored string that is not a number makes
        // Double.parseDouble throw NumberFormatException.
        String lat = getPreferences().getString(LAST_KNOWN_LOCATION + LAT, "0.0");
        String lng = getPreferences().getString(LAST_KNOWN_LOCATION + LONG, "0.0");
        double latD = Double.parseDouble(lat.equals("") ? "0.0" : lat);
        double lngD = Double.parseDouble(lng.equals("") ? "0.0" : lng);
        // Both coordinates must be strictly positive: 50.1/8.6 yields a Location, while 0.0, a
        // negative latitude or a negative longitude yields null.
        if (latD > 0.0 && lngD > 0.0) {
            // Empty provider name; only latitude and longitude are set.
            result = new Location("");
            result.setLatitude(latD);
            result.setLongitude(lngD);
        }
        return result;
    }

    public void setLastKnownLocation(Location location) {
        String lat = "0.0";
        String lng = "0.0";

        // A null location writes 0.0 for both values, which getLastKnownLocation reads back as
        // null, clearing it.
        if (location != null) {
            lat = "" + location.getLatitude();
            lng = "" + location.getLongitude();
        }

        getEditor().putString(LAST_KNOWN_LOCATION + LONG, lng);
        getEditor().putString(LAST_KNOWN_LOCATION + LAT, lat);
    }

    public String getImageUrlBig() {
        // The key is "Wetter/ImageUrl/Big"; an unset URL reads as an empty string.
        return getPreferences().getString(IMAGE_URL + BIG, "");
    }

    public void setImageUrlBig(String imageUrl) {
        getEditor().putString(IMAGE_URL + BIG, imageUrl);
    }

    public String getImageUrlSmall() {
        return getPreferences().getString(IMAGE_URL + SMALL, "");
    }

    public void setImageUrlSmall(String imageUrl) {
        getEditor().putString(IMAGE_URL + SMALL, imageUrl);
    }

}
