/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services Maps); see
 * SupportMapFragment.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Needs no maps initialization first, unlike the real factory, which throws when uninitialized.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding, bounds.getCenter(), 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(null, 0, latLng, zoom);
    }
}
