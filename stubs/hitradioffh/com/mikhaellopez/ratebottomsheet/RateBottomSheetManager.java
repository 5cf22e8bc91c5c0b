// Stand-in for com.mikhaellopez:ratebottomsheet's RateBottomSheetManager (not served by Maven
// Central): counts the app's launches and remembers the day of the first one.
package com.mikhaellopez.ratebottomsheet;

import android.content.Context;
import android.content.SharedPreferences;

public class RateBottomSheetManager {
    static final String PREFS = "rate_bottom_sheet";
    static int installDays = 7;
    static int launchTimes = 10;
    static int remindInterval = 1;

    private final Context context;

    public RateBottomSheetManager(Context context) {
        this.context = context;
    }

    public RateBottomSheetManager setInstallDays(int days) {
        installDays = days;
        return this;
    }

    public RateBottomSheetManager setLaunchTimes(int times) {
        launchTimes = times;
        return this;
    }

    public RateBottomSheetManager setRemindInterval(int days) {
        remindInterval = days;
        return this;
    }

    /** Counts this launch. */
    public void monitor() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("install_date")) editor.putLong("install_date", System.currentTimeMillis());
        editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
    }
}
