/*
 * Declares the two callbacks by which a listener gets a location fix and availability changes.
 */
package de.valbenix.radioapp.controller.interfaces

import android.location.Location

import com.google.android.gms.location.LocationAvailability

interface LocationCallback {
    fun onLocationResult(location: Location)
    fun onLocationAvailability(availability: LocationAvailability)
}
