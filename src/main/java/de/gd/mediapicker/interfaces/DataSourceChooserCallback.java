/*
 * Callback told which media source the user chose, or that the choice was cancelled.
 */
package de.gd.mediapicker.interfaces;

public interface DataSourceChooserCallback {

    void onCameraSelected();

    void onCaptureVideoSelected();

    void onLocalStorageSelected();

    void onCancel();
}
