/*
 * RxJava location contract: the last known location as a Maybe that may complete empty, a Play
 * Services availability check, and one location update delivered through success, error,
 * completion and subscription callbacks.
 */
package de.valbenix.radioapp.controller.interfaces;

import android.location.Location;

import io.reactivex.Maybe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public interface RxLocationController {
    Maybe<Location> lastKnownLocation();

    boolean isGooglePlayServicesAvailable();

    void singleLocationUpdateRequest(Consumer<Location> onSuccess, Consumer<Throwable> onError, Action onComplete, Consumer<? super Disposable> onSubscribe);
}
