/*
 * Stand-in for the Interrogare survey library (de.interrogare.lib.IRLSession), which no Maven
 * repository serves. A plain tracking stand-in: it keeps the session state, shows no survey and
 * sends nothing.
 */
package de.interrogare.lib;

import android.content.Context;

public class IRLSession {

    private static boolean initialized;
    private static boolean sessionRunning;

    public static void initIRLSession(Context context, String offerIdentifier, boolean debugMode) {
        initialized = true;
    }

    public static void startSession() {
        sessionRunning = initialized;
    }

    public static void terminateSession() {
        sessionRunning = false;
    }
}
