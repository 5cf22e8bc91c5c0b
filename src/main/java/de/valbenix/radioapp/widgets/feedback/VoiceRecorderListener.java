/*
 * Start and stop callbacks, plus error and info events that carry a recorder id.
 */
package de.valbenix.radioapp.widgets.feedback;

public interface VoiceRecorderListener {
    void onStart();
    void onStop();
    void onError(String recorderID, int what, int extra);
    void onInfo(String recorderID, int what, int extra);
}
