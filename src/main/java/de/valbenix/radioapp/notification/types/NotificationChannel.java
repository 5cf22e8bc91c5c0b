/*
 * Declares string constants naming notification channels, each value equal to its constant's name.
 */
package de.valbenix.radioapp.notification.types;

public @interface NotificationChannel {
    String CHANNEL_DEFAULT = "CHANNEL_DEFAULT";
    String CHANNEL_SCHOOL_FALLOUT = "CHANNEL_SCHOOL_FALLOUT";
    String CHANNEL_BREAKING_NEWS = "CHANNEL_BREAKING_NEWS";
    String CHANNEL_TRAFFIC = "CHANNEL_TRAFFIC";
    String CHANNEL_ACTION = "CHANNEL_ACTION";
}
