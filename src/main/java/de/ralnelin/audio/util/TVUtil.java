/*
 * Detects television environments: isTvUiMode checks the current UI mode type, while isFireTV
 * first checks the device model and then a system feature flag, logging each outcome.
 */
package de.ralnelin.audio.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import de.ralnelin.android.logger.Log;

public class TVUtil {
    private final static String TAG = "TVUtil";

    public static boolean isTvUiMode(Context context) {
        int uiMode = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();

        if (uiMode == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.d(TAG, "Running in TV mode");
            return true;
        } else {
            Log.d(TAG, "Running on a non-TV mode");
            return false;
        }
    }

    public static boolean isFireTV(Context context) {
        // String.matches needs the whole model string to match the pattern, so a model that only
        // contains it falls through to the feature check.
        if (Build.MODEL.matches("AFTN")) {
            Log.v(TAG, "Yes, this is a Fire TV Gen 3 device");
        } else if (context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            Log.v(TAG, "Yes, this is a Fire TV device.");
        } else {
            Log.v(TAG, "No, this is not a Fire TV device");
            return false;
        }
        return true;
    }
}
