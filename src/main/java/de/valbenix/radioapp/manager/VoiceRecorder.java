/*
 * Records microphone audio into a file on external storage and reports progress to an optional
 * VoiceRecorderListener. The target path is built lazily from folder, file name and extension, and
 * each of their setters resets it. startRecording copies that path into recordingToFilePath, which
 * getData and dispose then use. startRecording, stopRecording and abortRecording serialize on
 * lockObject, and each start creates a fresh MediaRecorder that stopping releases. Start and stop
 * times feed getRecordingDuration.
 */
package de.valbenix.radioapp.manager;

import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;

import de.valbenix.radioapp.widgets.feedback.IFeedbackVoiceRecorder;
import de.valbenix.radioapp.widgets.feedback.VoiceRecorderListener;
import de.valbenix.radioapp.widgets.feedback.util.FileUtil;
import de.valbenix.radioapp.widgets.feedback.util.Log;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, IFeedbackVoiceRecorder {
    private static final String TAG = "VoiceRecorder";

    private final String defaultFileName = "audio";
    private final String defaultExtension = ".amr";
    private final String defaultFolder = "ffh";

    private final Object lockObject = new Object();
    private MediaRecorder mediaRecorder;
    private String fileName = defaultFileName;
    private String extension = defaultExtension;
    private String folder = defaultFolder;
    private String filePath;
    private String recordingToFilePath;

    private boolean isRecording;
    private Long startRecordingTime;
    private Long stopRecordingTime;

    private VoiceRecorderListener voiceRecorderListener;

    /**
     * MediaRecorder expects the source first, then the output format, then the encoder, and these
     * calls keep that order. The bit rate is 98304 bits per second (96 × 1024) at a 16000 Hz
     * sample rate. The method does nothing until startRecording has created a recorder.
     */
    public void setDefaultAudioRecordSettings() {
        if (mediaRecorder != null) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(98304);
            mediaRecorder.setAudioSamplingRate(16000);
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public synchronized String getFilePath() {
        if (filePath == null) {
            // With the default values this yields <external storage>/ffh/audio.amr.
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator
                + folder
                + File.separator + fileName + extension;
        }
        return filePath;
    }

    public void setFolder(String newFolder) {
        this.folder = newFolder;
        invalidateFilePath();
    }

    public void setFileName(String newFileName) {
        this.fileName = newFileName;
        invalidateFilePath();
    }

    public void setExtension(String newExtension) {
        // Values of two characters or fewer are ignored, so "mp" or ".a" keep the old extension.
        // "m4a" becomes ".m4a", and ".m4a" is kept as it is.
        if (newExtension == null || newExtension.length() <= 2) {
            return;
        }
        extension = newExtension.startsWith(".") ? newExtension : "." + newExtension;
        invalidateFilePath();
    }

    private void invalidateFilePath() {
        filePath = null;
    }

    @Override
    public boolean startRecording() {
        synchronized (lockObject) {
            if (isRecording) {
                return false;
            }
            try {
                // The path is copied so that later setter calls do not change which file getData
                // and dispose refer to.
                recordingToFilePath = getFilePath();
                FileUtil.ensureParentFolderExists(recordingToFilePath);

                mediaRecorder = new MediaRecorder();
                setDefaultAudioRecordSettings();
                mediaRecorder.setOutputFile(recordingToFilePath);
                mediaRecorder.setOnInfoListener(this);
                mediaRecorder.setOnErrorListener(this);

                // prepare must run before start. An IOException from prepare lands in the catch,
                // which frees the half-built recorder.
                mediaRecorder.prepare();
                mediaRecorder.start();

                startRecordingTime = System.currentTimeMillis();
                stopRecordingTime = null;

                if (voiceRecorderListener != null) {
                    voiceRecorderListener.onStart();
                }
                // The flag is set only after start succeeded, so a failed start leaves the object
                // idle and startRecording can be tried again.
                isRecording = true;
                return true;
            } catch (IOException e) {
                if (mediaRecorder != null) {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                return false;
            }
        }
    }

    @Override
    public boolean stopRecording() {
        synchronized (lockObject) {
            return stopRecording(voiceRecorderListener);
        }
    }

    /**
     * stop can throw, for example when no recorder exists; the error is logged and release is
     * still attempted. The finally block clears the recorder and the flag and notifies the
     * listener even when release fails and false is returned.
     */
    private boolean stopRecording(VoiceRecorderListener voiceRecorderListener) {
        stopRecordingTime = System.currentTimeMillis();
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            Log.w(TAG, "VoiceRecorder could not stop recording", e);
        }
        try {
            mediaRecorder.reset();
            mediaRecorder.release();
        } catch (Exception e1) {
            return false;
        } finally {
            mediaRecorder = null;
            isRecording = false;
            if (voiceRecorderListener != null) {
                voiceRecorderListener.onStop();
            }
        }
        return true;
    }

    @Override
    public boolean abortRecording() {
        synchronized (lockObject) {
            // Passing null suppresses onStop, and dispose then deletes the recorded file.
            stopRecording(null);
            return dispose();
        }
    }

    @Override
    public boolean dispose() {
        {
            try {
                if (recordingToFilePath == null) {
                    return false;
                }
                File file = new File(recordingToFilePath);
                // Clearing the path first makes getData return null and makes a second dispose
                // return false.
                recordingToFilePath = null;
                return file.delete();
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    @Nullable
    public Uri getData() {
        return recordingToFilePath != null ? Uri.parse(recordingToFilePath) : null;
    }

    @Override
    public void setVoiceRecorderListener(VoiceRecorderListener voiceRecorderListener) {
        this.voiceRecorderListener = voiceRecorderListener;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (voiceRecorderListener != null) {
            // Passes MediaRecorder's what and extra codes both in the message text and as separate
            // arguments.
            voiceRecorderListener.onError("VoiceRecorder onError: ErrorCode" + what + " extra:" + extra, what, extra);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (voiceRecorderListener != null) {
            voiceRecorderListener.onInfo("VoiceRecorder onInfo: ErrorCode " + what + " extra:" + extra, what, extra);
        }
    }

    @Override
    public long getRecordingDuration() {
        if (isRecording) {
            // Example: a recording started at 1000 ms and stopped at 4500 ms gives 3500 ms. With
            // no start or no stop recorded yet, the method returns 0.
            return System.currentTimeMillis() - startRecordingTime;
        } else if (startRecordingTime == null || stopRecordingTime == null) {
            return 0;
        }
        return stopRecordingTime - startRecordingTime;
    }
}
