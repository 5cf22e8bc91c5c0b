/*
 * Mediates between a MediaUploadView and a MediaPicker: takeView attaches the view and destroyView
 * drops it. The three start methods go through an inner DataSourceChooserCallback, which looks up
 * the view's current fragment and asks the picker to launch from it. Activity results are handed
 * straight to the picker, which turns them into a PickerResult.
 */
package de.gd.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import de.gd.mediapicker.interfaces.DataSourceChooserCallback;
import de.gd.mediapicker.interfaces.MediaPicker;
import de.gd.mediapicker.interfaces.MediaPickerController;
import de.gd.mediapicker.interfaces.MediaUploadView;
import de.gd.mediapicker.model.PickerResult;

import javax.inject.Inject;

public class DefaultMediaPickerController implements MediaPickerController {
    private MediaUploadView view;
    private MediaPicker mediaPicker;
    /**
     * Single callback instance created in the constructor; it reads the outer view and mediaPicker
     * fields at call time, so a view attached later is still picked up.
     */
    private DataSourceCallback dataSourceCallback;

    @Inject
    public DefaultMediaPickerController(Activity activity, MediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
        dataSourceCallback = new DataSourceCallback();
    }

    @Override
    public void takeView(MediaUploadView view) {
        this.view = view;
    }

    @Override
    public void startCameraIntent(Fragment fragment) {
        // The fragment argument is not used; the launch goes through the attached view's fragment
        // instead.
        dataSourceCallback.onCameraSelected();
    }

    @Override
    public void startCaptureVideoIntent(Fragment fragment) {
        dataSourceCallback.onCaptureVideoSelected();
    }

    @Override
    public void startImagePickerIntent(Fragment fragment) {
        dataSourceCallback.onLocalStorageSelected();
    }

    @Override
    public void destroyView() {
        view = null;
    }

    @Override
    public PickerResult onActivityResult(int requestCode, int resultCode, Intent data) {
        return mediaPicker.getPickerResult(requestCode, resultCode, data);
    }

    private class DataSourceCallback implements DataSourceChooserCallback {
        @Override
        public void onCameraSelected() {
            // Before takeView, after destroyView, or while the view has no fragment, the selection
            // is silently dropped.
            if (view == null || view.getFragment() == null) {
                return;
            }

            Fragment fragment = view.getFragment();
            mediaPicker.startCameraIntent(fragment);
        }

        @Override
        public void onCaptureVideoSelected() {
            if (view == null || view.getFragment() == null) {
                return;
            }

            Fragment fragment = view.getFragment();
            mediaPicker.startCaputreVideoIntent(fragment);
        }

        @Override
        public void onLocalStorageSelected() {
            if (view == null || view.getFragment() == null) {
                return;
            }

            Fragment fragment = view.getFragment();
            mediaPicker.startImagePickerIntent(fragment);
        }

        @Override
        public void onCancel() {
            view.onCancelImagePicker();
        }


    }
}
