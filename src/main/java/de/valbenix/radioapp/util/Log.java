package de.valbenix.radioapp.util;

import de.ellefen.app.android.radio.BuildConfig;

/**
 * App log. Everything goes to android.util.Log, but only while DEBUG is true. DEBUG starts as the
 * build's LOG_ENABLED; the application sets it again at start.
 */
public class Log {

    public static boolean DEBUG = BuildConfig.LOG_ENABLED;

    public static void v(String tag, String message) {
        if (DEBUG) {
            android.util.Log.v(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (DEBUG) {
            android.util.Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (DEBUG) {
            android.util.Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (DEBUG) {
            android.util.Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (DEBUG) {
            android.util.Log.w(tag, message, throwable);
        }
    }

    public static void e(String tag, String message) {
        if (DEBUG) {
            android.util.Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (DEBUG) {
            android.util.Log.e(tag, message, throwable);
        }
    }

    /**
     * Logs the throwable with its class name as tag.
     */
    public static void e(Throwable throwable) {
        if (DEBUG) {
            android.util.Log.e(throwable.getClass().getSimpleName(), throwable.getMessage(), throwable);
        }
    }

    public static String getStackTraceString(Throwable throwable) {
        return android.util.Log.getStackTraceString(throwable);
    }
}
