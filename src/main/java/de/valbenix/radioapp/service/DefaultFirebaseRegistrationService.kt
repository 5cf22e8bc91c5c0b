/*
 * Fetches the current push registration token, stores it with the app version code, and asks the
 * server to update notification settings when needed. onHandleIntent runs registerDevice,
 * storeRegistrationToken and sendRegistrationTokenToServer in that order on one shared preferences
 * instance, which must be assigned before any of them. A boolean flag in those preferences records
 * whether the server has the current token. It is cleared whenever the token changes or any step
 * throws, and it is set from the result of the update task.
 */
package de.valbenix.radioapp.service

import android.app.IntentService
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId

import de.valbenix.radioapp.configuration.NotificationConfiguration
import de.valbenix.radioapp.fragments.benachrichtigungen.UpdateNotificationSettingsTask
import de.valbenix.radioapp.util.FCMUtil

class DefaultFirebaseRegistrationService : IntentService("RegIntentService") {

    companion object {
        const val TAG = "RegIntentService"
    }

    private lateinit var sharedPreferences: SharedPreferences

    override fun onHandleIntent(intent: Intent?) {
        try {
            sharedPreferences = FCMUtil.sharedPreferences(applicationContext)

            // A null token, for example when none can be fetched and none is stored, throws here
            // so the catch clears the sent flag.
            val token: String = registerDevice()
                ?: throw IllegalStateException()

            de.ralnelin.android.logger.Log.i(TAG, "current registration token=[$token]")
            storeRegistrationToken(token)
            sendRegistrationTokenToServer(token)
        } catch (e: Throwable) {
            de.ralnelin.android.logger.Log.e(TAG, "failed to complete token refresh", e)
            storeTokenSendToServer(false)
        }
    }

    private fun registerDevice(): String? {
        // The current token is always fetched; it counts as new when it differs from the stored one.
        // The stored token is kept only when no current one can be fetched.
        val storedToken: String? = sharedPreferences.getString(FCMUtil.PROPERTY_REG_ID, null)
        val token: String? = runCatching { FirebaseInstanceId.getInstance().token }.getOrNull()
            ?: storedToken?.takeUnless { it.isBlank() }
        // Example: stored "A" and fetched "B" clears the flag and returns "B". A failed fetch with
        // stored "A" gives "A", which equals the stored value and is reused. With both missing,
        // null equals null, so the restore branch runs and the caller then throws.
        if (token != storedToken) {
            storeTokenSendToServer(false)

            de.ralnelin.android.logger.Log.i(TAG, "token invalid or not set; new token=[$token]")
        } else {
            de.ralnelin.android.logger.Log.i(TAG, "restore token=[$token] from local storage")
        }

        return token
    }

    private fun storeRegistrationToken(token: String) {
        val appVersion = currentAppVersion()

        de.ralnelin.android.logger.Log.i(TAG, "store token=[$token] to local storage [associated version=[$appVersion]]")

        sharedPreferences
            .edit()
            .putString(FCMUtil.PROPERTY_REG_ID, token)
            .putInt(FCMUtil.PROPERTY_APP_VERSION, appVersion)
            .apply()
    }

    private fun storeTokenSendToServer(enable: Boolean) {
        sharedPreferences
            .edit()
            .putBoolean(FCMUtil.SENT_TOKEN_TO_SERVER, enable)
            .apply()
    }

    private fun loadTokenSendToServer(): Boolean {
        return sharedPreferences.getBoolean(FCMUtil.SENT_TOKEN_TO_SERVER, false)
    }

    private fun sendRegistrationTokenToServer(token: String) {
        val isSentToServer = loadTokenSendToServer()
        val notificationConfiguration = NotificationConfiguration()
        val unsaved = notificationConfiguration.notificationUnsaved
        // Clearing the flag on a token change makes this send happen even when the configuration
        // has no unsaved changes.
        if (unsaved || !isSentToServer) {
            Log.d(TAG, "send registration to server")

            UpdateNotificationSettingsTask.UpdateNotificationSettingsTaskBuilder(this)
                .loadFromConfiguration()
                .setCompleteListener(onNotificationUpdateCompleteListener)
                .execute()
        }
    }

    /**
     * Runs when the update task finishes; a false result leaves the flag cleared, so a later run
     * sends again.
     */
    private var onNotificationUpdateCompleteListener: UpdateNotificationSettingsTask.CompleteListener = object : UpdateNotificationSettingsTask.CompleteListener {
        override fun onComplete(result: Boolean) {
            Log.d(TAG, "send registration to server: result=[$result]")
            storeTokenSendToServer(result)
        }
    }

    private fun currentAppVersion(): Int {
        try {
            val packageInfo = packageManager
                .getPackageInfo(packageName, 0)
            return packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package becomes a RuntimeException, which onHandleIntent catches like any
            // other failure, clearing the sent flag.
            throw RuntimeException("Could not get package name: $e")
        }
    }
}
