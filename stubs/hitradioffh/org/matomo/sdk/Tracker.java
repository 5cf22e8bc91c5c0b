// Stand-in for the Matomo Android SDK's org.matomo.sdk.Tracker (org.matomo.sdk:tracker, not served
// by Maven Central). Plain: it keeps the events in a log line and sends nothing.
package org.matomo.sdk;

import android.util.Log;

public class Tracker {
    private final String apiUrl;
    private final int siteId;

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    /** Records one event; nothing leaves the device. */
    public void trackEvent(String category, String action, String name) {
        Log.d("Tracker", siteId + " " + category + " / " + action + " / " + name);
    }
}
