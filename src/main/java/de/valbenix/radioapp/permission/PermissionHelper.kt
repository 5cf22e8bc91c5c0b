/*
 * Shows permission dialogs for six runtime permissions and, after a revoked permission, can send
 * the user to this app's system settings page. onShouldShowRequestPermissionRationale picks title
 * and message resources per permission and returns the dialog's Observable for the caller to
 * subscribe to. onPermissionRevoked instead logs, builds the dialog and subscribes itself. A true
 * emission from the revoked-permission dialog opens the application details screen through the
 * stored activity, which may be null.
 */
package de.valbenix.radioapp.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import de.ellefen.app.android.radio.R
import de.valbenix.radioapp.util.Log
import de.valbenix.radioapp.view.dialog.RxAlertDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class PermissionHelper(var activity: Activity?) {

    /**
     * Fine and coarse location share one text set, as do read and write storage; every case uses
     * the same confirm and not-now buttons.
     */
    fun onShouldShowRequestPermissionRationale(context: Context, permission: String): Observable<Boolean> {
        when(permission){
            Manifest.permission.ACCESS_FINE_LOCATION -> return (permissionRationalMessage(context,R.string.permission_message_location_title,R.string.permission_explanation_location_message,R.string.buttonTextConfirm,R.string.buttonTextNotNow))
            Manifest.permission.ACCESS_COARSE_LOCATION -> return (permissionRationalMessage(context,R.string.permission_message_location_title,R.string.permission_explanation_location_message,R.string.buttonTextConfirm,R.string.buttonTextNotNow))
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> return (permissionRationalMessage(context,R.string.permission_message_memory_title,R.string.permission_explanation_memory_message,R.string.buttonTextConfirm,R.string.buttonTextNotNow))
            Manifest.permission.READ_EXTERNAL_STORAGE -> return (permissionRationalMessage(context,R.string.permission_message_memory_title,R.string.permission_explanation_memory_message,R.string.buttonTextConfirm,R.string.buttonTextNotNow))
            Manifest.permission.CAMERA -> return (permissionRationalMessage(context,R.string.permission_message_capture_camera_title,R.string.permission_explanation_capture_camera_message,R.string.buttonTextConfirm,R.string.buttonTextNotNow))
            Manifest.permission.RECORD_AUDIO -> return (permissionRationalMessage(context,R.string.permission_message_audio_record_title,R.string.permission_explanation_audio_record_message,R.string.buttonTextConfirm,R.string.buttonTextNotNow))
        }
        // Any other permission gets an Observable that completes without emitting, so a subscriber
        // receives no answer and no dialog is built.
        return Observable.empty()
    }

    /**
     * Unknown permissions fall through the when with no log and no dialog. Unlike the rationale
     * path, nothing is returned, so the caller cannot observe the user's choice.
     */
    fun onPermissionRevoked(context: Context, permission: String) {
        when(permission){
            Manifest.permission.ACCESS_FINE_LOCATION -> {
                Log.i(TAG, "location permission was revoked by policy.");
                permissionRevokedMessage(context,R.string.permission_message_location_title,R.string.permission_revoked_location_message, R.string.buttonTextChangeSettings, R.string.buttonTextNotNow);
            }
            Manifest.permission.ACCESS_COARSE_LOCATION -> {
                Log.i(TAG, "location permission was revoked by policy.");
                permissionRevokedMessage(context,R.string.permission_message_location_title,R.string.permission_revoked_location_message, R.string.buttonTextChangeSettings, R.string.buttonTextNotNow);
            }
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                Log.i(TAG, "storage permission was revoked by policy.");
                permissionRevokedMessage(context,R.string.permission_message_memory_title,R.string.permission_revoked_memory_message, R.string.buttonTextChangeSettings, R.string.buttonTextNotNow);
            }
            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                Log.i(TAG, "storage permission was revoked by policy.");
                permissionRevokedMessage(context,R.string.permission_message_memory_title,R.string.permission_revoked_memory_message, R.string.buttonTextChangeSettings, R.string.buttonTextNotNow);
            }
            Manifest.permission.CAMERA -> {
                Log.i(TAG, "camera permission was revoked by policy.");
                permissionRevokedMessage(context,R.string.permission_message_capture_camera_title,R.string.permission_revoked_capture_camera_message, R.string.buttonTextChangeSettings, R.string.buttonTextNotNow);
            }
            Manifest.permission.RECORD_AUDIO -> {
                Log.i(TAG, "record audio permission was revoked by policy.");
                permissionRevokedMessage(context,R.string.permission_message_audio_record_title,R.string.permission_revoked_audio_record_message, R.string.buttonTextChangeSettings, R.string.buttonTextNotNow);
            }
        }

    }

    private fun permissionRationalMessage(context: Context, titleResId: Int, messageResId: Int, positiveText: Int, negativeText: Int): Observable<Boolean> {
        // subscribeOn runs the subscription on the Android main thread, so callers may subscribe
        // from any thread.
        return RxAlertDialog(context).createDialogObservable(titleResId, messageResId, positiveText, negativeText).subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Subscribes right away and reacts only to true; false, or completion without a value, leaves
     * the user where they are.
     */
    private fun permissionRevokedMessage(context: Context, titleResId: Int, messageResId: Int, positiveText: Int, negativeText: Int) {
        RxAlertDialog(context)
                .createDialogObservable(titleResId, messageResId, positiveText, negativeText)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { aBoolean ->
                    if (aBoolean == true) {
                        launchApplicationDetailsSettings()
                    }
                })
    }

    private fun launchApplicationDetailsSettings() {
        // With a null activity the method does nothing, so the settings screen can only open while
        // an activity is set.
        if (activity != null) {
            // The "package" scheme plus this app's package name gives a URI of the form
            // package:<name>, which tells the settings action whose details page to show.
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity!!.packageName, null))
            // NEW_TASK lets the settings screen start in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity!!.startActivity(intent)
        }
    }

    companion object {

        /**
         * Log tag taken from the class's simple name; it is declared var, so it can be reassigned
         * at runtime.
         */
        var TAG: String = PermissionHelper::class.java.simpleName
    }


}
