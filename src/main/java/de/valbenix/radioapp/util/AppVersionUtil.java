/*
 * Turns the installed app version name into a flat number, and compares dotted version strings
 * part by part. Version strings are split into integer arrays padded with zeros to at least three
 * parts, and isSupportedVersion compares these arrays from the left.
 */
package de.valbenix.radioapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Utils for managing, comparing and parsing app version numbers
 */
public class AppVersionUtil {

    public static final int VERSION_NAME_MIN_LENGTH = 3;

    /**
     * e.g. "13.10" = > 1310
     */
    public static String getFlatVersionCode(Context context) {
        int version = 0;

        // Dots are removed and the rest is parsed; a result under 100 is multiplied by 10, so
        // "1.2" gives 12 and then 120. Any failure, such as a missing or non-numeric name, returns
        // "0".
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int v = Integer.parseInt(pInfo.versionName.replace(".", ""));

            if (v < 100) {
                v = v *10;
            }
            version = v;
        } catch (Exception e) {

        }

        return version + "";
    }

    public static int[] splitVersionName(String version) {
        return splitVersionName(version, VERSION_NAME_MIN_LENGTH);
    }

    /**
     * Missing parts become zero, so "2.1" with the default length becomes [2,1,0]. A non-numeric
     * part throws NumberFormatException.
     */
    public static int[] splitVersionName(String version, int minLength) {
        String[] splittedParts = version.split("\\.");

        int length = minLength > splittedParts.length ? minLength : splittedParts.length;
        int[] resultArray = new int[length];

        for (int i = 0; i < length; i++) {
            if (i < splittedParts.length) {
                resultArray[i] = Integer.parseInt(splittedParts[i]);
            } else {
                resultArray[i] = 0;
            }
        }

        return resultArray;
    }

    public static String getVersionName(int[] versionArray) {
        String versionName = "";
        String separator = "";
        for (int i = 0; i < versionArray.length; i++) {
            versionName += separator;
            versionName += String.valueOf(versionArray[i]);
            separator = ".";
        }

        return versionName;
    }

    /**
     * A null current version is never supported, while a null limit supports any version.
     */
    public static boolean isSupportedVersion(String currentVersion, String versionLimit) {
        if (currentVersion == null) {
            return false;
        }
        if (versionLimit == null) {
            return true;
        }
        return isSupportedVersion(splitVersionName(currentVersion), splitVersionName(versionLimit));
    }

    /**
     * Compares from the left and decides at the first part that differs; current [2,1,0] against
     * limit [2,0,5] is supported at the second part. Equal arrays reach the last index and return
     * true. Extra current parts are ignored, a missing current part fails only if that limit part
     * is nonzero, and an empty limit returns false.
     */
    public static boolean isSupportedVersion(int[] currentVersion, int[] versionLimit) {
        for (int i = 0; i < versionLimit.length; i++) {
            if (i < currentVersion.length) {
                if (currentVersion[i] > versionLimit[i]) {
                    return true;
                } else if (currentVersion[i] < versionLimit[i]) {
                    return false;
                }
            } else {
                if (versionLimit[i] != 0) {
                    return false;
                }
            }
            if ((versionLimit.length - 1) == i) {
                return true;
            }
        }

        return false;
    }

}
