/*
 * Turns a raw style value into the name of a style constant, in the same way the channel resolver
 * does.
 */
package de.valbenix.radioapp.notification;

import de.valbenix.radioapp.notification.types.NotificationStyle;

/**
 * Class helper to resolve style.
 *
 */
public class NotificationStyleResolver
{

    @NotificationStyle
    public static String resolveNotificationStyle(String value)
    {
        // Null stays null. Anything other than exactly "bigText" or "bigPicture" gives
        // STYLE_DEFAULT.
        if (value != null)
        {
            switch (value)
            {
                case "bigText":
                    return "STYLE_BIG_TEXT";

                case "bigPicture":
                    return "STYLE_BIG_PICTURE";

                default:
                    return "STYLE_DEFAULT";
            }
        }
        else
        {
            return null;
        }
    }
}
