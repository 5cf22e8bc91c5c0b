package de.gd.permission.interfaces

import android.app.Activity
import android.support.v4.app.Fragment

import de.gd.permission.model.PermissionRequestResponse

import io.reactivex.Observable

/**
 * Easy to handle the android 6.0+ permission system with rx
 */

interface PermissionController {

    /**
     * checks if all permissions are granted
     * @param permissions [String]
     * @return [Boolean]
     */
    fun granted(vararg permissions: String): Boolean

    /**
     * checks if any permissions are revoked
     * @param permissions [String]
     * @return [Boolean]
     */
    fun revoked(vararg permissions: String): Boolean

    /**
     * Request Permission
     * @param activity [android.app.Activity]
     * @param permissions [String]
     * @return [Observable] [PermissionRequestResponse] emits result
     */
    fun requestPermission(activity: Activity, vararg permissions: String): Observable<PermissionRequestResponse>

    /**
     * Request Permission
     * @param fragment [android.support.v4.app.Fragment]
     * @param permissions [String]
     * @return [Observable] [PermissionRequestResponse] emits result
     */
    fun requestPermission(fragment: Fragment, vararg permissions: String): Observable<PermissionRequestResponse>

    /**
     * Call [android.support.v7.app.AppCompatActivity.onRequestPermissionsResult]
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray)

    /**
     * Call [android.support.v4.app.Fragment.onRequestPermissionsResult]
     */
    fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
