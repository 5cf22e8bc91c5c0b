/*
 * Contract for launching image-picking, camera and video-capture intents from a fragment and
 * turning the returned activity result into a PickerResult.
 */
package de.gd.mediapicker.interfaces;

import android.content.Intent;
import android.support.v4.app.Fragment;

import de.gd.mediapicker.model.PickerResult;

public interface MediaPicker {

    void startImagePickerIntent(Fragment fragment);

    void startCameraIntent(Fragment fragment);

    void startCaputreVideoIntent(Fragment fragment);

    PickerResult getPickerResult(int requestCode, int resultCode, Intent data);
}
