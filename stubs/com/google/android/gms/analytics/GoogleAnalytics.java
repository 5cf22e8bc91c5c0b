/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), which is not
 * served in a usable version. A plain tracking stand-in: it keeps the opt-out flag and hands out
 * trackers that send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }

    /**
     * @param configResId the tracker configuration (an xml resource); not read
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
