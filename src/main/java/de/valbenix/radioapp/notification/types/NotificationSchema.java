/*
 * Declares string constants for the notification, data and message schemas.
 */
package de.valbenix.radioapp.notification.types;

public @interface NotificationSchema {
    String SCHEMA_NOTIFICATION = "notification";
    String SCHEMA_DATA = "data";
    String SCHEMA_MESSAGE = "message";
}
