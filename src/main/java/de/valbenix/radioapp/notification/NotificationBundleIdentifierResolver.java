/*
 * Maps a notification channel name to a small integer bundle ID from 0 to 4.
 */
package de.valbenix.radioapp.notification;

import de.valbenix.radioapp.notification.types.NotificationChannel;

public class NotificationBundleIdentifierResolver
{
    public static int resolveBundleID(@NotificationChannel String notificationChannel)
    {
        int bundleID = 0;

        // The guard is needed because switching on a null String throws NullPointerException. A
        // null channel therefore skips the switch and keeps 0.
        if (notificationChannel != null)
        {
            switch (notificationChannel)
            {
                // The default label shares the CHANNEL_DEFAULT branch, so any unknown name gives
                // 0. For example, "CHANNEL_TRAFFIC" gives 4, while "CHANNEL_OTHER" gives 0.
                default:
                case "CHANNEL_DEFAULT":
                    bundleID = 0;
                    break;

                case "CHANNEL_ACTION":
                    bundleID = 1;
                    break;

                case "CHANNEL_BREAKING_NEWS":
                    bundleID = 2;
                    break;

                case "CHANNEL_SCHOOL_FALLOUT":
                    bundleID = 3;
                    break;

                case "CHANNEL_TRAFFIC":
                    bundleID = 4;
                    break;
            }
        }

        return bundleID;
    }
}
