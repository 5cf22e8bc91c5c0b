// Stand-in for com.mikhaellopez:ratebottomsheet's RateBottomSheet (not served by Maven Central).
// Plain: it works out whether the conditions are met and shows no store prompt.
package com.mikhaellopez.ratebottomsheet;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class RateBottomSheet {
    public static void showRateBottomSheetIfMeetsConditions(AppCompatActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(RateBottomSheetManager.PREFS, Context.MODE_PRIVATE);
        long days = (System.currentTimeMillis() - prefs.getLong("install_date", System.currentTimeMillis())) / 86_400_000L;
        boolean meets = days >= RateBottomSheetManager.installDays
                && prefs.getInt("launch_times", 0) >= RateBottomSheetManager.launchTimes;
        Log.d("RateBottomSheet", "conditions met: " + meets);
    }
}
