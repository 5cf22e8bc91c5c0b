/*
 * Turns Android runtime permission requests into RxJava observables. `requestPermission` starts a
 * chain with one trigger value and passes it through a transformer into `requestObservable`, then
 * into `request`. `request` answers permissions that are already granted or revoked by policy at
 * once. For every other name it keeps a `PublishSubject` in `permissionRequestSubject` and asks
 * the system only for names that have no subject yet. The host must forward its
 * `onRequestPermissionsResult` callbacks here, where each subject is looked up, removed, fed one
 * `Permission` and completed. The results of each request are then buffered into a single
 * `PermissionRequestResponse`. The fragment and activity overloads follow the same steps; only the
 * object that shows the system dialog differs.
 */
package de.gd.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.annotation.TargetApi

import de.ralnelin.android.logger.Log
import de.gd.permission.interfaces.PermissionController
import de.gd.permission.model.Permission
import de.gd.permission.model.PermissionRequestResponse

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

/**
 * The injected activity backs every check (`checkSelfPermission`, rationale, policy), even when a
 * fragment overload is used.
 */
class DefaultPermissionController @Inject constructor(
                var activity: Activity
) : PermissionController {

    companion object {
        private var TAG = "DefaultPermissionController"
        /**
         * Only callbacks carrying this code are handled; both result handlers ignore all other
         * codes.
         */
        private var PERMISSION_CONTROLLER_REQUEST_CODE = 42
    }

    /**
     * Placeholder emitted to start a chain; its value is never read.
     */
    private val trigger = Any()
    /**
     * Keyed by permission name, so concurrent requests for the same name share one subject;
     * `request` adds entries and the result handlers remove them.
     */
    private val permissionRequestSubject = mutableMapOf<String, PublishSubject<Permission>>()

    override fun requestPermission(fragment: Fragment, vararg permissions: String)
            : Observable<PermissionRequestResponse> {

        // An empty vararg fails here, synchronously, before any observable is built.
        if (permissions.isEmpty())
            throw IllegalArgumentException(" requires at least one input permission")

        // The single trigger emission drives one pass through `request`, and the transformer
        // gathers its per-permission results into one response.
        return Observable.just<Any>(trigger)
                .compose<PermissionRequestResponse>(this.ensureEachCombined<Any>(fragment, *permissions))
    }

    override fun requestPermission(activity: Activity, vararg permissions: String)
            : Observable<PermissionRequestResponse> {

        if (permissions.isEmpty())
            throw IllegalArgumentException(" requires at least one input permission")

        return Observable.just<Any>(trigger)
                .compose<PermissionRequestResponse>(this.ensureEachCombined<Any>(activity, *permissions))
    }

    /**
     * True only if no permission is denied, so an empty vararg gives true; before API 23 every
     * permission counts as granted.
     */
    override fun granted(vararg permissions: String): Boolean
            = permissions.toList()
            .map { permissionGranted(it) }.contains(false).not()

    /**
     * True if any permission is revoked by policy; an empty vararg gives false.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun revoked(vararg permissions: String): Boolean
            = permissions.toList().map { permissionRevokedByPolicy(it) }.contains(true)


    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_CONTROLLER_REQUEST_CODE) {
            // An interrupted dialog returns empty arrays; end every pending request so none waits forever.
            if (permissions.isEmpty()) {
                val pending = permissionRequestSubject.values.toList()
                permissionRequestSubject.clear()
                pending.forEach { it.onComplete() }
            }
            // Names and grant results are paired by index, so both arrays must be the same length.
            permissions.forEachIndexed { index, permission ->
                Log.d(TAG, "onRequestPermissionsResult  $permission")
                val subject = permissionRequestSubject[permission]

                if (subject == null) {
                    Log.e(TAG,"DefaultPermissionController.onRequestPermissionsResult invoked but didn't find the corresponding permission requestObservable.")
                    // This `return` leaves the whole method, so names later in the array are not
                    // processed in this call.
                    return
                }
                // Removed before emitting, so a later request for the same name creates a fresh
                // subject and asks the system again.
                permissionRequestSubject.remove(permission)
                val granted = grantResults[index] == PackageManager.PERMISSION_GRANTED
                val shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permission)

                // Counted as revoked unless it was granted or may still be asked for, and no policy revokes it
                val revoked = !((granted || shouldShowRequestPermissionRationale) && !revoked(permission))

                // Example: denied, rationale allowed and not revoked by policy gives revoked
                // false; denied with rationale not allowed gives revoked true.
                subject.onNext(Permission(permission, granted, shouldShowRequestPermissionRationale, revoked))
                subject.onComplete()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_CONTROLLER_REQUEST_CODE) {
            // Same flow as the fragment handler: an empty result ends every pending subject
            // without emitting a value.
            if (permissions.isEmpty()) {
                val pending = permissionRequestSubject.values.toList()
                permissionRequestSubject.clear()
                pending.forEach { it.onComplete() }
            }
            permissions.forEachIndexed { index, permission ->

                Log.d(TAG, "onRequestPermissionsResult  $permission")

                val requestObservable = permissionRequestSubject[permission]

                if (requestObservable == null) {
                    Log.e(TAG, "DefaultPermissionController.onRequestPermissionsResult invoked but didn't find the corresponding permission requestObservable.")
                    // As in the fragment handler, this leaves the method, and any remaining names
                    // stay pending.
                    return
                }

                permissionRequestSubject.remove(permission)

                val granted = grantResults[index] == PackageManager.PERMISSION_GRANTED
                val shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permission)

                // Counted as revoked unless it was granted or may still be asked for, and no policy revokes it
                val revoked = !((granted || shouldShowRequestPermissionRationale) && !revoked(permission))

                requestObservable.onNext(Permission(permission, granted, shouldShowRequestPermissionRationale, revoked))
                requestObservable.onComplete()
            }
        }
    }


    /**
     * `buffer(permissions.size)` groups results in batches of n; for three names the three
     * `Permission` items become one response holding a list of three.
     */
    private fun <T> ensureEachCombined(fragment: Fragment, vararg permissions: String): ObservableTransformer<T, PermissionRequestResponse>
            = object : ObservableTransformer<T, PermissionRequestResponse> {
        override fun apply(o: Observable<T>) = requestObservable(fragment, o, *permissions)
                .buffer(permissions.size)
                .flatMap {
                    // An empty list yields no response rather than an empty one.
                    if (it.isEmpty())
                        Observable.empty<PermissionRequestResponse>()
                    else
                        Observable.just(PermissionRequestResponse(it))
                }

    }

    private fun <T> ensureEachCombined(activity: Activity, vararg permissions: String): ObservableTransformer<T, PermissionRequestResponse>
            = object : ObservableTransformer<T, PermissionRequestResponse> {
        override fun apply(o: Observable<T>) = requestObservable(activity, o, *permissions)
                .buffer(permissions.size)
                .flatMap {
                    if (it.isEmpty())
                        Observable.empty<PermissionRequestResponse>()
                    else
                        Observable.just(PermissionRequestResponse(it))
                }
    }


    /**
     * Returns empty when any name lacks a pending subject, otherwise one trigger value. For an
     * empty vararg the loop does nothing, so it returns the trigger.
     */
    private fun pendingRequest(vararg permissions: String): Observable<Any>
            = permissions.forEach { permission ->
        if (!permissionRequestSubject.containsKey(permission))
            return Observable.empty<Any>()
    }.let {
        return Observable.just<Any>(trigger)
    }

    private fun requestObservable(fragment: Fragment, trigger: Observable<*>?, vararg permissions: String): Observable<Permission>
            = if (permissions.isEmpty()) {
        throw IllegalArgumentException("RxPermissions.requestObservable/requestEach requires at least one input permission")
    } else {
        // `request` runs once per item of the merged stream: once when some name is not yet
        // pending, and twice when every name already has a pending subject.
        oneOf(trigger, pendingRequest(*permissions)).flatMap { request(fragment, *permissions) }
    }

    private fun requestObservable(activity: Activity, trigger: Observable<*>?, vararg permissions: String): Observable<Permission>
            = if (permissions.isEmpty()) {
            throw IllegalArgumentException("RxPermissions.requestObservable/requestEach requires at least one input permission")
     } else {
        oneOf(trigger, pendingRequest(*permissions)).flatMap { request(activity, *permissions) }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private fun request(fragment: Fragment, vararg permissions: String): Observable<Permission> {
        val list: MutableList<Observable<Permission>> = ArrayList(permissions.size)

        var unrequestedPermissions = mutableListOf<String>()

        for (permission in permissions) {
            // Checked in order granted, then policy-revoked, then pending, so a granted permission
            // never reaches the system dialog.
            if (granted(permission)) {

                // Fields are name, granted, rationale and revoked; this is an immediate answer
                // that does not wait for a callback.
                list.add(Observable.just(Permission(permission, true, false,false)))

            } else if (revoked(permission)) {

                list.add(Observable.just(Permission(permission, false, false,true)))

            } else {

                // Reusing an existing subject lets a second caller wait on the dialog already
                // shown instead of opening another.
                var requestObservable: PublishSubject<Permission>? = permissionRequestSubject[permission]

                if (requestObservable == null) {
                    unrequestedPermissions.add(permission)
                    requestObservable = PublishSubject.create<Permission>()
                    permissionRequestSubject[permission] = requestObservable
                }

                requestObservable?.let {
                    list.add(requestObservable)
                }
            }
        }

        // Only names without a subject are sent to the system, and when none are new no dialog is
        // shown.
        if (unrequestedPermissions.isNotEmpty()) {
            fragment.requestPermissions(unrequestedPermissions.toTypedArray(), PERMISSION_CONTROLLER_REQUEST_CODE)
        }

        // `concat` keeps the input order and waits for each source to complete before subscribing
        // to the next.
        return Observable.concat(Observable.fromIterable<Observable<Permission>>(list))
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun request(activity: Activity, vararg permissions: String): Observable<Permission> {
        val list: MutableList<Observable<Permission>> = ArrayList(permissions.size)

        var unrequestedPermissions = mutableListOf<String>()

        for (permission in permissions) {
            if (granted(permission)) {

                list.add(Observable.just(Permission(permission, true, false,false)))

            } else if (revoked(permission)) {

                list.add(Observable.just(Permission(permission, false, false,true)))

            } else {

                var requestObservable: PublishSubject<Permission>? = permissionRequestSubject[permission]

                if (requestObservable == null) {
                    unrequestedPermissions.add(permission)
                    requestObservable = PublishSubject.create<Permission>()
                    permissionRequestSubject[permission] = requestObservable
                }

                requestObservable?.let {
                    list.add(requestObservable)
                }
            }
        }

        if (unrequestedPermissions.isNotEmpty()) {
            // Only names new to the map are requested, under the shared request code.
            activity.requestPermissions(unrequestedPermissions.toTypedArray(), PERMISSION_CONTROLLER_REQUEST_CODE)
        }

        return Observable.concat(Observable.fromIterable<Observable<Permission>>(list))
    }

    /**
     * With a null trigger, the pending stream is ignored and a single placeholder emission is used
     * instead.
     */
    private fun oneOf(trigger: Observable<*>?, pending: Observable<*>): Observable<Any>
            = trigger?.let {
        Observable.merge(trigger, pending)
    } ?: Observable.just<Any>(this.trigger)


    /**
     * Before API 23 this always returns true, because permissions are granted at install time.
     */
    private fun permissionGranted(permission: String): Boolean
            = !isPostMarshmallow() || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED


    /**
     * Before API 23 this always returns false, so no permission counts as revoked by policy.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun permissionRevokedByPolicy(permission: String): Boolean = isPostMarshmallow() && activity.packageManager.isPermissionRevokedByPolicy(permission, activity.packageName)

    /**
     * Public, and read by both result handlers; it always returns false before API 23.
     */
    fun shouldShowRequestPermissionRationale(permission: String): Boolean = isPostMarshmallow() && activity.shouldShowRequestPermissionRationale(permission)


    private fun isPostMarshmallow(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
