/*
 * Declares the string keys used for notification extras: channel, header, style type, title,
 * message, images, smartlinks, sound and vibrate.
 */
package de.valbenix.radioapp.notification.types;

public @interface NotificationData {
    String EXTRA_CHANNEL = "channel";

    String EXTRA_CHANNEL_HEADER = "header";
    String EXTRA_STYLE_TYPE = "type";
    String EXTRA_TITLE = "title";
    /**
     * The message key is html_message, not the constant's own name.
     */
    String EXTRA_MESSAGE = "html_message";
    String EXTRA_PICTURE = "picture";
    String EXTRA_THUMBNAIL = "thumbnail";

    String EXTRA_SMARTLINK = "smartlink";
    String EXTRA_GROUP_SMARTLINK = "groupSmartlink";

    String EXTRA_SOUND = "sound";
    String EXTRA_VIBRATE = "vibrate";
}
