/*
 * Launches camera, video-capture and gallery intents from a fragment and turns the matching
 * activity results into PickerResult objects. Each start method launches only when the fragment
 * has an activity and some app resolves the intent. The request code each one uses is what
 * getPickerResult later switches on. Still-image capture is the only flow with state:
 * startCameraIntent stores the FileProvider URI handed to the camera in takeImageUri, and
 * onCameraResult returns that URI instead of reading the result intent, so the same instance must
 * handle both calls.
 */
package de.gd.mediapicker;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import de.gd.mediapicker.interfaces.MediaPicker;
import de.gd.mediapicker.model.PickerResult;

import java.io.File;
import java.util.UUID;

import javax.inject.Inject;

public class DefaultMediaPicker implements MediaPicker {
    private final String TAG = DefaultMediaPicker.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult or requestPermissions; getPickerResult maps
     * the first three back to their handlers, and any other code, including the permission one,
     * yields null.
     */
    public static final int REQUEST_IMAGE_FROM_CAMERA = 1000;
    public static final int REQUEST_IMAGE_FROM_STORAGE = 1001;
    public static final int REQUEST_VIDEO_FROM_CAMERA = 1002;
    public static final int REQUEST_CAMERA_PERMISSION = 2000;

    /**
     * Subdirectory of the app's external files directory where capture targets are placed.
     */
    public static String CACHE_DIR = "upload";

    /**
     * Output URI of the most recent photo capture; each camera start overwrites it, and it is read
     * when the camera result arrives.
     */
    protected Uri takeImageUri = null;

    @Inject
    public DefaultMediaPicker(Activity activity) { }

    @Override
    public void startCameraIntent(Fragment fragment) {
        // Without the camera permission the request is raised and the method returns; nothing here
        // retries, so the capture has to be started again once the grant arrives under
        // REQUEST_CAMERA_PERMISSION.
        if (!isCameraPermissionGranted(fragment)) {
            fragment.requestPermissions(new String[]{ Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
            return;
        }

        FragmentActivity activity = fragment.getActivity();

        if (activity != null) {
            final Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The authority must match a FileProvider declared in the manifest whose paths include
            // the upload directory, or getUriForFile throws.
            takeImageUri = FileProvider.getUriForFile(
                    activity,
                    "de.ellefen.app.android.radio.hitradioffh.provider", prepareTempImageFile(activity));
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takeImageUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // When no installed app handles the intent, nothing is launched and no result will
            // arrive, though takeImageUri has already been replaced.
            if (imageCaptureIntent.resolveActivity(activity.getPackageManager()) != null) {
                fragment.startActivityForResult(imageCaptureIntent, REQUEST_IMAGE_FROM_CAMERA);
            }
        }


    }

    @Override
    public void startCaputreVideoIntent(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        final Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (videoCaptureIntent.resolveActivity(activity.getPackageManager()) != null) {
            fragment.startActivityForResult(videoCaptureIntent, REQUEST_VIDEO_FROM_CAMERA);
        }
    }

    @Override
    public void startImagePickerIntent(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();

        if (activity != null) {
            Intent imagePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            imagePickerIntent.setType("image/*");

            if (imagePickerIntent.resolveActivity(activity.getPackageManager()) != null) {
                fragment.startActivityForResult(imagePickerIntent, REQUEST_IMAGE_FROM_STORAGE);
            }
        }
    }

    @Override
    public PickerResult getPickerResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results give null before the request code is looked at.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }

        switch (requestCode) {
            case REQUEST_IMAGE_FROM_STORAGE:
                return onPickerResult(data);
            case REQUEST_VIDEO_FROM_CAMERA:
                return onCaptureVideoResult(data);
            case REQUEST_IMAGE_FROM_CAMERA:
                return onCameraResult(data);
        }

        return null;
    }

    private PickerResult onPickerResult(Intent data) {
        // A single selection in getData wins over ClipData, which is used only when getData is
        // null; null comes back when neither is present.
        if (data != null && data.getData() != null) {
            return new PickerResult(data.getData(), null);
        } else if (data != null && data.getClipData() != null) {
            ClipData clipData = data.getClipData();
            return new PickerResult(null, clipData);
        }
        return null;
    }

    private PickerResult onCameraResult(Intent data) {
        // The camera writes to the EXTRA_OUTPUT URI, so the result intent is ignored and the
        // stored URI is returned; this is null only if no capture was started on this instance.
        if (takeImageUri != null) {
            return new PickerResult(takeImageUri, null);
        }
        return null;
    }

    private PickerResult onCaptureVideoResult(Intent intent) {
        if (intent != null && intent.getData() != null) {
            return new PickerResult(intent.getData(), null);
        }
        return null;
    }

    private Boolean isCameraPermissionGranted(Fragment fragment) {
        Context context = fragment.getContext();
        // A fragment with no context is treated as lacking the permission, which leads to a
        // permission request through the same fragment.
        if(context != null){
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        }
        return false;
    } 

    private File prepareTempImageFile(Context context) {
        // A random UUID name gives each capture its own file, such as upload/<uuid>.jpg; only the
        // path is built here, the file itself is not created.
        final File imageFile = new File(
                context.getExternalFilesDir(CACHE_DIR),
                UUID.randomUUID().toString() + ".jpg"
        );
        imageFile.setWritable(true);

        return imageFile;
    }
}
