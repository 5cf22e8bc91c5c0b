/*
 * Stand-in for the INFOnline measurement library (de.infonline.lib.IOLSession), which no Maven
 * repository serves. A plain tracking stand-in: it keeps the session state and sends nothing.
 */
package de.infonline.lib;

import android.content.Context;

public class IOLSession {

    private static boolean initialized;
    private static boolean sessionRunning;
    private static boolean debugModeEnabled;

    public static void initIOLSession(Context context, String offerIdentifier, boolean debugMode) {
        initialized = true;
        debugModeEnabled = debugMode;
    }

    public static void startSession() {
        sessionRunning = initialized;
    }

    public static void terminateSession() {
        sessionRunning = false;
    }

    public static void setDebugModeEnabled(boolean enabled) {
        debugModeEnabled = enabled;
    }

    public static void onActivityStart() {
    }

    public static void onActivityStop() {
    }

    /**
     * Sends nothing.
     */
    public static void logEvent(IOLEventType type, String code, String comment) {
    }
}
