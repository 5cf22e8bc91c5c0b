package de.valbenix.radioapp.testing;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The geocoding service as a device has it, under Robolectric: the host has no geocoding service,
 * and Robolectric's own Geocoder hands back an empty sub-list, where a device gives an ArrayList
 * of the addresses around the position (WeatherLocationFinder takes the result as one). Here the
 * addresses the service knows are added by the test; a lookup returns them nearest first, at most
 * as many as asked for, in an ArrayList. Registered for all tests in robolectric.properties.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    private static final List<Address> KNOWN = new ArrayList<>();

    /** Makes an address known to the geocoding service. */
    public static void addAddress(Address address) {
        KNOWN.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        ArrayList<Address> nearest = new ArrayList<>(KNOWN);
        nearest.sort(Comparator.comparingDouble(a -> distance(a, latitude, longitude)));
        return new ArrayList<>(nearest.subList(0, Math.min(maxResults, nearest.size())));
    }

    private static float distance(Address address, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), result);
        return result[0];
    }

    @Resetter
    public static void reset() {
        KNOWN.clear();
    }
}
