/*
 * Reports whether notifications may use the media style, which is turned off on Huawei devices
 * running API level 21 or 22.
 */
package de.ralnelin.audio.util;

import android.os.Build;

import java.util.Locale;

public class AudioDevice {
    public static boolean supportMediaStyleInNotifications() {
        return !isLollipopAndHuawei();
    }

    public static boolean isLollipopAndHuawei() {
        return (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21) &&
                Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei");
    }


}
