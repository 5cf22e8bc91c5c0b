package de.valbenix.radioapp.view.tile;

import android.location.Location;

/**
 * Implemented by tiles that react to the user's location or to whether a provider exists.
 */
public interface ITileReceiveLocation {

    /**
     * Receives the new user location.
     * Implement this method to perform actions according to the user's location in your tile.
     * */
    public void onLocationChanged(Location location);

    /**
     * Receives whether a location provider is available.
     */
    public void onLocationAvailability(boolean locationAvailable);
}
