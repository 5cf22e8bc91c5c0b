package de.valbenix.radioapp.widgets.feedback;

import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * getData is nullable, so callers must handle a missing recording URI.
 */
public interface IFeedbackVoiceRecorder {
    @Nullable Uri getData();
    long getRecordingDuration();
    boolean startRecording();
    boolean stopRecording();
    boolean abortRecording();
    void setVoiceRecorderListener(VoiceRecorderListener voiceRecorderListener);
    boolean dispose(); //call this object in order to purge the voice recording if it was not saved yet!!!
}
