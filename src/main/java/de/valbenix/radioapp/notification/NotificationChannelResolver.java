/*
 * Turns a raw channel value such as "news" into the name of a channel constant.
 */
package de.valbenix.radioapp.notification;

import de.valbenix.radioapp.notification.types.NotificationChannel;

/**
 * Class helper to resolve channel.
 *
 */
public class NotificationChannelResolver
{

    @NotificationChannel
    public static String resolveChannel(String value)
    {
        // Null input returns null instead of the default channel, and skips a switch that would
        // throw. Matching is case-sensitive, so "News" or "sport" both map to CHANNEL_DEFAULT.
        if (value != null)
        {
            switch (value)
            {
                case "news":
                    return "CHANNEL_BREAKING_NEWS";

                case "traffic":
                    return "CHANNEL_TRAFFIC";

                case "action":
                    return "CHANNEL_ACTION";

                case "school":
                    return "CHANNEL_SCHOOL_FALLOUT";

                default:
                    return "CHANNEL_DEFAULT";
            }
        }
        else
        {
            return null;
        }
    }
}
