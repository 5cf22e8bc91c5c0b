/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker). A plain
 * tracking stand-in: it keeps the screen name and sends no hits.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Sends nothing.
     */
    public void send(Map<String, String> hit) {
    }
}
