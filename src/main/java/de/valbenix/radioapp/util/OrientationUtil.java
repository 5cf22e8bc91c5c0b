/*
 * Locks and unlocks an activity's screen orientation. On API 18 and later, locking uses the
 * platform's locked mode, which keeps the current rotation. On older versions, an explicit
 * orientation is built from the configuration's portrait or landscape value and the display
 * rotation, detecting reverse variants. Unlocking sets the unspecified orientation, which returns
 * the choice to the system. All changes pass through one setter that logs and swallows exceptions.
 */
package de.valbenix.radioapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

public class OrientationUtil {
    private static final String TAG = "OrientationUtil";

    public static void lockOrientation(Activity activity) {
        int orientation;

        // Below API 18 the locked constant is unavailable, so the current orientation must be
        // computed.
        if (Build.VERSION.SDK_INT >= 18) {
            setRequestedOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            orientation = getScreenOrientation(activity);
            // -1 means the configuration was neither portrait nor landscape, and in that case no
            // orientation is requested.
            if (orientation != -1) {
                setRequestedOrientation(activity, orientation);
            }
        }
    }

    private static int getScreenOrientation(Activity activity) {
        int orientation;
        int displayOrientation = OrientationUtil.getDisplayOrientation(activity);
        int displayRotation = OrientationUtil.getDisplayRotation(activity);

        switch (displayOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // For example, a portrait configuration with ROTATION_180 maps to reverse
                // portrait.
                orientation = (OrientationUtil.isReversePortrait(displayRotation))
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = (OrientationUtil.isReverseLandscape(displayRotation))
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            default:
                orientation = -1;
                break;
        }

        return orientation;
    }

    private static int getDisplayOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    private static int getDisplayRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Unspecified lets the system pick the orientation again after a lock.
     */
    public static void unlockOrientation(Activity activity) {
        OrientationUtil.setRequestedOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Any exception from the activity is logged, so callers never see it.
     */
    private static void setRequestedOrientation(Activity activity, int orientation) {
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Exception e) {
            Log.e(TAG, "setRequestedOrientation: ", e);
        }
    }

    /**
     * Landscape counts as normal at 0 or 90 degrees; 180 and 270 are treated as reverse.
     */
    private static boolean isReverseLandscape(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                return false;
            default:
                return true;
        }
    }

    /**
     * Portrait counts as normal at 0 or 270 degrees; 90 and 180 are treated as reverse.
     */
    private static boolean isReversePortrait(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_270:
                return false;
            default:
                return true;
        }
    }
}
