/*
 * Tells whether the device is currently in car UI mode by reading the UiModeManager's current mode
 * type, logging which case applied.
 */
package de.ralnelin.audio.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import de.ralnelin.android.logger.Log;

public class CarUtil {
    private final static String TAG = "CarUtil";

    public static boolean isCarUiMode(Context context) {
        int uiMode = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();

        // Any other mode type, including normal phone use, counts as not in the car.
        if (uiMode == Configuration.UI_MODE_TYPE_CAR) {
            Log.d(TAG, "Running in Car mode");
            return true;
        } else {
            Log.d(TAG, "Running on a non-Car mode");
            return false;
        }
    }
}
