package de.valbenix.radioapp.widgets.feedback.util;

/**
 * Log of the feedback widget; forwards to android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void w(String tag, String message, Throwable throwable) {
        android.util.Log.w(tag, message, throwable);
    }
}
