/*
 * Controller contract: attach a view with takeView, launch picker intents from a fragment, convert
 * activity results into a PickerResult, and release the view with destroyView.
 */
package de.gd.mediapicker.interfaces;

import android.content.Intent;
import android.support.v4.app.Fragment;

import de.gd.mediapicker.model.PickerResult;

public interface MediaPickerController {

    void takeView(MediaUploadView view);

    void startImagePickerIntent(Fragment fragment);
    void startCameraIntent(Fragment fragment);
    void startCaptureVideoIntent(Fragment fragment);

    void destroyView();

    PickerResult onActivityResult(int requestCode, int resultCode, Intent data);
}
