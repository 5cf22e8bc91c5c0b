/*
 * Sets or clears the keep-screen-on flag of an activity's window. A null activity is ignored, and
 * any exception from the window is logged rather than thrown.
 */
package de.valbenix.radioapp.util;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.WindowManager;

public class ScreenUtil {
    private static final String TAG = "ScreenUtil";

    public static void keepScreenOn(@Nullable Activity act) {
        if (act == null) {
            return;
        }

        try {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ex) {
            Log.e(TAG, "Unknwon Exception: " + ex.getMessage());
        }
    }

    /**
     * Clearing the flag does not turn the screen off; it only lets the normal screen timeout apply
     * again.
     */
    public static void keepScreenOff(@Nullable Activity act) {
        if (act == null) {
            return;
        }

        try {
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ex) {
            Log.e(TAG, "Unknwon Exception: " + ex.getMessage());
        }
    }
}
