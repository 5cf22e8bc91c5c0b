/*
 * Contract for a location source bound to a host lifecycle: the host forwards onCreate through
 * onDestroy and saved state. Clients read the nullable current location, set a LocationCallback,
 * choose the request priority and ask for an update.
 */
package de.valbenix.radioapp.controller.interfaces;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;

public interface LocationController {
    @Nullable Location getCurrentLocation();

    boolean isLocationAvailable();

    void setLocationListener(LocationCallback locationListener);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void setLocationRequestPriority(int priority);

    void requestUpdateLocation();
}
