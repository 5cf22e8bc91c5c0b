/*
 * Gives one-shot location fixes, the last known location and a Google Play services check on top
 * of RxLocation. Both location calls first require fine or coarse location permission. Without it,
 * the one-shot request hands a PermissionNotGivenException to the error consumer, and the
 * last-location call yields an empty Maybe. The same 10-second limit is the RxLocation default
 * timeout and the timeout for the update stream.
 */
package de.valbenix.radioapp.controller;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;

import de.valbenix.radioapp.controller.interfaces.RxLocationController;
import de.valbenix.radioapp.internal.exception.PermissionNotGivenException;
import de.valbenix.radioapp.util.Log;

import io.reactivex.Maybe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class DefaultLocationController implements RxLocationController {

    private final String TAG = DefaultLocationController.class.getSimpleName();

    private Application context;
    /**
     * In seconds. It is used both as the RxLocation default and as the explicit timeout of the
     * updates call.
     */
    private static final int LOCALIZATION_SINGLE_REQUEST_TIMEOUT = 10;
    private final RxLocation rxLocation;

    public DefaultLocationController(final Application context) {
        this.context = context;
        rxLocation = new RxLocation(context);
        rxLocation.setDefaultTimeout(LOCALIZATION_SINGLE_REQUEST_TIMEOUT, TimeUnit.SECONDS);
    }

    @Override
    public void singleLocationUpdateRequest(final Consumer<Location> onLocation, final Consumer<Throwable> onError, final
    Action onComplete, final Consumer<? super Disposable> onSubscribe) {
        Log.i(TAG, "START SINGLE REQUEST FOR LOCATION UPDATE");
        // The request is rejected only when neither permission is granted; either one is enough.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            try {
                // If the error consumer itself throws, the exception is dropped and the method
                // still returns without subscribing.
                onError.accept(new PermissionNotGivenException());
            } catch (Exception ignored) {
                // the error consumer itself failed; nothing left to report
            }
            return;
        }
        Log.i(TAG, "PERMISSION GRANTED");
        // setNumUpdates(1) limits the stream to one fix. The timeout given to updates bounds how
        // long that fix is awaited.
        LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setNumUpdates(1);

        Log.i(TAG, "START LOCATION UPDATE..");
        rxLocation.location()
                .updates(locationRequest, LOCALIZATION_SINGLE_REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .doOnSubscribe(disposable -> Log.i(DefaultLocationController.this.TAG, "doOnSubscribe() called"))
                .subscribe(onLocation, onError, onComplete, onSubscribe);
    }

    @Override
    public Maybe<Location> lastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without permission, subscribers see completion with no value rather than an error.
            return Maybe.empty();
        }
        return rxLocation.location().lastLocation();
    }

    @Override
    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Any result code other than SUCCESS counts as unavailable.
        return result == ConnectionResult.SUCCESS;
    }
}
