package de.valbenix.radioapp.widgets.feedback;

import io.reactivex.Observable;

/**
 * requestPermission answers asynchronously with one emitted value; arePermissionGranted answers
 * synchronously.
 */
public interface PermissionDelegate {
    Observable<Boolean> requestPermission(String... permissionName); //must return a single value: 'true' if the permission was granted or 'false' otherwise
    boolean arePermissionGranted(String... permissionName); //return 'true' if the permission was granted or 'false' otherwise
}
