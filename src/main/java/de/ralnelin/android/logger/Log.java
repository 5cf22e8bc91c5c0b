/*
 * Static front for android.util.Log that drops every message unless LOG_ENABLED is true. Each
 * method reads the flag at call time, so switching it affects the next call.
 */
package de.ralnelin.android.logger;

/**
 * Library log: forwards to android.util.Log while LOG_ENABLED is true. The app decides, off by
 * default.
 */
@SuppressWarnings("WeakerAccess")
public class Log {
    /**
     * Public and non-final so the app can turn logging on or off at any time, including after
     * startup.
     */
    public static boolean LOG_ENABLED = false;

    public static void v(final String tag, final String message) {
        if(LOG_ENABLED) android.util.Log.v(tag, message);
    }

    public static void d(final String tag, final String message) {
        if(LOG_ENABLED) android.util.Log.d(tag, message);
    }

    public static void i(final String tag, final String message) {
        if(LOG_ENABLED) android.util.Log.i(tag, message);
    }

    public static void w(final String tag, final String message) {
        if(LOG_ENABLED) android.util.Log.w(tag, message);
    }

    public static void e(final String tag, final String message) {
        if(LOG_ENABLED) android.util.Log.e(tag, message);
    }

    /**
     * The throwable is handed on, so android.util.Log adds its stack trace to the entry.
     */
    public static void e(final String tag, final String message, final Throwable throwable) {
        if(LOG_ENABLED) android.util.Log.e(tag, message, throwable);
    }
}
