/*
 * Runs fused location updates along a screen lifecycle. onCreate restores saved state and builds
 * the GoogleApiClient and location request. onStart connects, onResume starts updates when they
 * were requested, onPause stops them, onStop disconnects, and onDestroy drops all references.
 * Updates arrive in locationCallback, which stores the newest location and time and passes them to
 * the app-level listener. The inner GoogleApiClientCallbacks tracks connection state. On connect,
 * it fetches the last location once if none is known, and starts updates that were requested
 * before the connection. The requestingLocationUpdates flag ties requestUpdateLocation, onResume
 * and onConnected together.
 */
package de.valbenix.radioapp.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import de.valbenix.radioapp.controller.interfaces.LocationController;
import de.valbenix.radioapp.util.Log;

import java.text.DateFormat;
import java.util.Date;

public class FusedLocationController implements LocationController {

	private static final String TAG = FusedLocationController.class.getSimpleName();
	private Context context;
    /**
     * The app-level receiver of locations; it may be null, and every call on it checks first.
     */
    private de.valbenix.radioapp.controller.interfaces.LocationCallback locationListener;
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener;
    private LocationRequest locationRequest;

    /**
     * Kept in this field so that a priority set before onCreate is applied by
     * createLocationRequest.
     */
    private int locationRequestPriority = LocationRequest.PRIORITY_LOW_POWER;
    /**
     * Set by requestUpdateLocation or restored from saved state. onResume and onConnected read it
     * to decide whether to start updates.
     */
    private boolean requestingLocationUpdates;
    private Location currentLocation;
    /**
     * Time of day only, formatted by the default-locale time formatter, with no date part.
     */
    private String lastUpdateTime;

	/**
	 * Provides the entry point to Google Play services.
	 */
	private GoogleApiClient googleApiClient;

	/**
	 * Callback for Location events.
	 */
	private LocationCallback locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			// One result can carry several locations. Each overwrites currentLocation in turn, so
			// the last one is kept, while the listener receives every one.
			for(Location location: locationResult.getLocations()){
                currentLocation = location;
                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                if (locationListener != null){
                    locationListener.onLocationResult(location);
                }
			}
		}

		@Override
		public void onLocationAvailability(LocationAvailability locationAvailability) {
			if (locationListener!=null){
				locationListener.onLocationAvailability(locationAvailability);
			}
		}
	};

	/**
	 * 10000 ms, i.e. a desired update every 10 seconds.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
	/**
	 * The fastest rate for active location updates. Updates will never be more frequent
	 * than this value.
	 */
	private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
			UPDATE_INTERVAL_IN_MILLISECONDS / 2;

	/**
	 * Used to save and restore the state
	 */
	private static final String STATE_REQUESTING_LOCATION_UPDATES_KEY =
			"requesting-location-updates-key";
	private static final String STATE_LOCATION_KEY= "location-key";
	private static final String STATE_LAST_UPDATED_TIME_STRING_KEY ="last-updated-time-string-key";
	/**
	 * One instance serves as both connection callback and failure listener, so release can
	 * unregister that same object from both.
	 */
	private final GoogleApiClientCallbacks googleApiClientCallbacks;

	public FusedLocationController(final Context context, final de.valbenix.radioapp.controller.interfaces.LocationCallback locationListener) {
		this.context = context;
		this.googleApiClientCallbacks = new GoogleApiClientCallbacks();
		this.locationListener = locationListener;
	}
	/**
	 * Updates fields based on data stored in the bundle.
	 *
	 * @param savedInstanceState The activity state saved in the Bundle.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restoring happens first, so a saved location reaches the listener before any connection
		// exists. The request is created last so it picks up the current priority.
		onRestoreState(savedInstanceState);

		buildGoogleApiClient();

		createLocationRequest();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// A null bundle leaves nothing saved.
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean(STATE_REQUESTING_LOCATION_UPDATES_KEY, requestingLocationUpdates);
			// Location is Parcelable, so it is stored in the bundle directly.
			savedInstanceState.putParcelable(STATE_LOCATION_KEY, currentLocation);
			savedInstanceState.putString(STATE_LAST_UPDATED_TIME_STRING_KEY, lastUpdateTime);
		}
	}

	/**
	 * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
	 * LocationServices API.
	 */
	private synchronized void buildGoogleApiClient() {
		Log.i(TAG, "Building GoogleApiClient");
        googleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(googleApiClientCallbacks)
				.addOnConnectionFailedListener(googleApiClientCallbacks)
				.addApi(LocationServices.API)
				.build();
	}

	private void onRestoreState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Update the value of requestingLocationUpdates from the Bundle.
			if (savedInstanceState.keySet().contains(STATE_REQUESTING_LOCATION_UPDATES_KEY)) {
				requestingLocationUpdates = savedInstanceState.getBoolean(
						STATE_REQUESTING_LOCATION_UPDATES_KEY);
			}

			// Update the value of currentLocation from the Bundle.
			if (savedInstanceState.keySet().contains(STATE_LOCATION_KEY)) {
				currentLocation = savedInstanceState.getParcelable(STATE_LOCATION_KEY);
			}

			// Update the value of lastUpdateTime from the Bundle.
			if (savedInstanceState.keySet().contains(STATE_LAST_UPDATED_TIME_STRING_KEY)) {
				lastUpdateTime = savedInstanceState.getString(STATE_LAST_UPDATED_TIME_STRING_KEY);
			}

			// Deliver the restored location to the listener.
			if (locationListener != null && currentLocation != null) {
				// A restored location is delivered at once, without waiting for a new fix.
				locationListener.onLocationResult(currentLocation);
			}
		}
	}

	@Override
	public void setLocationRequestPriority(final int locationRequestPriority) {
		this.locationRequestPriority = locationRequestPriority;
        // Before onCreate there is no request yet; the field alone keeps the value until
        // createLocationRequest applies it.
        if (locationRequest!=null){
            locationRequest.setPriority(locationRequestPriority);
        }
	}

    @Override
    public void setLocationListener(final de.valbenix.radioapp.controller.interfaces.LocationCallback locationListener) {
        this.locationListener = locationListener;
    }

    @Override
	@Nullable
    public Location getCurrentLocation(){
    	return currentLocation;
	}

    @Override
	public boolean isLocationAvailable() {
		// The permission check must pass before availability is queried.
		FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			return false;
		}
		try {
			Task<LocationAvailability> availabilityTask = fusedLocationClient.getLocationAvailability();
			// The task is not awaited. The result is true only if the task has already finished
			// successfully at this instant and reports location as available; a still-running task
			// yields false.
			return availabilityTask.isComplete() && availabilityTask.isSuccessful() && availabilityTask.getResult().isLocationAvailable();
		}catch(Exception e){
			// Any exception, such as one from getResult, is reported as unavailable.
			return false;
		}
	}

	@Override
    public void requestUpdateLocation() {
    	// The flag is set even while disconnected, so onConnected will start the updates later.
    	requestingLocationUpdates = true;
        // This uses the flag kept by the callbacks, not googleApiClient.isConnected().
        if (googleApiClientCallbacks.isClientConnected()) {
			startLocationUpdates();
		}
    }

    @Override
	public void onStart() {
		// onCreate must have run first, since it builds the client.
		googleApiClient.connect();
	}

	@Override
	public void onResume() {
		// If the client is not yet connected, startLocationUpdates only logs, and onConnected
		// starts the updates instead.
		if (requestingLocationUpdates) {
			startLocationUpdates();

		}
	}

	@Override
	public void onPause() {
		if (googleApiClient.isConnected()) {
			// Updates are removed only while connected.
			stopLocationUpdates();
		}
	}

	@Override
	public void onStop() {
		googleApiClient.disconnect();
	}

	@Override
	public void onDestroy() {
		// After this, googleApiClient and context are null, so no further lifecycle call may
		// follow.
		release();
	}

	private void release() {
		if (googleApiClient != null) {
			// The callbacks are unregistered before the client reference is dropped, so the client
			// no longer calls into this object.
			googleApiClient.unregisterConnectionCallbacks(googleApiClientCallbacks);
			googleApiClient.unregisterConnectionFailedListener(googleApiClientCallbacks);
			googleApiClient = null;
		}
		context = null;
		locationRequest = null;
		locationListener = null;
		connectionCallbacks = null;
		connectionFailedListener = null;
		currentLocation = null;
		lastUpdateTime = null;
	}


	/**
	 * Sets up the location request with the update intervals and the current priority.
	 */
	protected void createLocationRequest() {
		locationRequest = LocationRequest.create();

		// Sets the desired interval for active location updates.
		locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

		// Sets the fastest rate for active location updates.
		locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		// The stored priority is applied, whether it was the default low-power value or one set
		// earlier.
		locationRequest.setPriority(locationRequestPriority);

	}

	/**
	 * Requests location updates from the fused location provider.
	 */
	protected void startLocationUpdates() {
        // Without a connected client, the method returns; onConnected calls it again once
        // connected.
        if (!googleApiClient.isConnected()) {
			Log.i(TAG, "startLocationUpdate without connected client");
        	return;
		}
		// check permissions
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// A null Looper makes callbacks run on the calling thread's looper.
		LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, locationCallback, null);

	}

	/**
	 * Removes location updates from the fused location provider.
	 */
	protected void stopLocationUpdates() {
		// The same callback object is passed so that removal matches the earlier registration.
		LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(locationCallback);
	}

	/**
	 * Handles connection events of the GoogleApiClient.
	 */
	private class GoogleApiClientCallbacks implements GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener, LocationListener {

		/**
		 * Set true in onConnected and false on suspension or failure.
		 */
		private boolean clientConnected;

		@Override
		public void onConnected(@Nullable Bundle bundle) {
            clientConnected = true;
            if (connectionCallbacks != null) {
                connectionCallbacks.onConnected(bundle);
            }
            // Without a known location, fetch the last location once.
			if (currentLocation == null) {

				// check permissions
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				LocationServices.getFusedLocationProviderClient(context).getLastLocation()
						.addOnCompleteListener(task -> {
							// A successful task can still carry a null result when no last
							// location exists, so both conditions are checked.
							if (task.isSuccessful() && task.getResult() != null) {
								currentLocation = task.getResult();
								lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                                if (locationListener != null && currentLocation != null) {
                                    locationListener.onLocationResult(currentLocation);
                                }
							} else {
								Log.w(TAG, "getLastLocation:exception", task.getException());
							}
						});
			}
			// Updates requested before the client connected are started now.
			if (requestingLocationUpdates) {
				startLocationUpdates();
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
            clientConnected = false;
            if (connectionCallbacks != null) {
                connectionCallbacks.onConnectionSuspended(cause);
            }
			// The connection to Google Play services was lost for some reason. We call connect() to
			// attempt to re-establish the connection.
			Log.i(TAG, "Connection suspended");
			// After a suspension, the client reconnects immediately.
			googleApiClient.connect();
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
            clientConnected = false;
            if (connectionFailedListener != null) {
				connectionFailedListener.onConnectionFailed(result);
			}
			// Unlike a suspension, a failure only logs and does not try to connect again.
			Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
		}

		@Override
		public void onLocationChanged(final Location location) {
			// A null location is ignored. Otherwise the location is stored and forwarded, but
			// unlike locationCallback this path does not update lastUpdateTime.
			if (location == null) {
				Log.i(TAG, "onLocationChanged invoked with null as location");
				return;
			}
			currentLocation = location;
			Log.i(TAG, "onLocationChanged" + location.toString());
			if (locationListener!=null){
				locationListener.onLocationResult(location);
			}
		}

		public boolean isClientConnected() {
			return clientConnected;
		}
	}


}
