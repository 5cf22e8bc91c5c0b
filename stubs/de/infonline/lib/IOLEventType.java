/*
 * Stand-in for the INFOnline library's event types (de.infonline.lib.IOLEventType), which no
 * Maven repository serves. Only the types the app logs.
 */
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared,
    AudioPlay
}
