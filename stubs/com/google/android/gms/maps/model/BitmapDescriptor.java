/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services Maps); see
 * com.google.android.gms.maps.SupportMapFragment. A marker image: a bitmap, a drawable resource or
 * the default marker in a hue.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
