/*
 * Holds the preference keys for push token handling and opens the app-private preferences file,
 * named after the package with a ".config" suffix, that keeps token, app version and sent flag.
 */
package de.valbenix.radioapp.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Common constants and helpers for FCM token handling
 */
class FCMUtil {

    companion object {
        val SENT_TOKEN_TO_SERVER = "GCM_TOKEN_SEND_TO_SERVER"
        val PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION"
        val PROPERTY_REG_ID = "PROPERTY_REG_ID"
        val REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE"

        fun sharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(context.packageName + ".config", Context.MODE_PRIVATE)
        }

        /**
         * Returns the stored token, or null when none has been saved.
         */
        fun token(context: Context): String? {
            return sharedPreferences(context).getString(PROPERTY_REG_ID, null)
        }
    }
}
