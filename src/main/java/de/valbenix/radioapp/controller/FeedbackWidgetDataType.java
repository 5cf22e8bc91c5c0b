/*
 * The kind of content a feedback submission carries: text or voice.
 */
package de.valbenix.radioapp.controller;

public enum FeedbackWidgetDataType {
    TEXT,
    VOICE,
}
