/*
 * Declares string constants for the default, big-text and big-picture notification styles.
 */
package de.valbenix.radioapp.notification.types;

public @interface NotificationStyle {
    String STYLE_DEFAULT = "STYLE_DEFAULT";
    String STYLE_BIG_TEXT = "STYLE_BIG_TEXT";
    String STYLE_BIG_PICTURE = "STYLE_BIG_PICTURE";
}
