/*
 * Lets page JavaScript pick or photograph a file, uploads it as a multipart POST, and reports the
 * outcome back into the WebView. pickAndUploadFile first waits for camera and storage permission,
 * then starts a chooser for a result. The host must forward its onActivityResult here, which
 * resolves the chosen or captured file and calls uploadFile. Every outcome, including cancel and
 * local errors, ends in onUpload, which runs on the constructing thread and calls the page's
 * onUpload function. The fields between these steps hold one upload at a time, guarded by
 * isUploading.
 */
package de.valbenix.radioapp.web.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.WebView;

import de.gd.permission.interfaces.PermissionController;
import de.gd.permission.model.Permission;
import de.gd.permission.model.PermissionRequestResponse;
import de.valbenix.radioapp.domain.factory.MediaFileFactory;
import de.valbenix.radioapp.network.client.ValbeNixClient;
import de.valbenix.radioapp.permission.PermissionHelper;
import de.valbenix.radioapp.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UploadFileController {

    public static final int REQUEST_CODE_VIDEO_CAPTURE = 0x000002;
    public static final int REQUEST_CODE_AUDIO_CAPTURE = 0x000003;
    public static final int REQUEST_CODE_CAMERA_PIC = 0x000001;
    public static final int REQUEST_CODE_GALLERY = 0x000004;

    /**
     * Sent with the chooser, and the only request code onActivityResult reacts to.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1413;

    /**
     * Reported to the page when the chooser is cancelled or no file came back.
     */
    public static final int STATUS_CODE_CANCEL = 204;

    public static String CACHE_DIR = "upload";

    private static final String TAG = "UploadFileController";

    /**
     * Each constructor sets exactly one of these two, and the other holds null.
     */
    private final WeakReference<Activity> activityWeakReference;
    private final WeakReference<Fragment> fragmentWeakReference;

    /**
     * Starts as an empty reference so onUpload never dereferences null. Each pick replaces it.
     */
    @NonNull
    private WeakReference<WebView> webViewWeakReference = new WeakReference<>(null);

    private PermissionController permissionController;
    private PermissionHelper permissionHelper;
    private final String storageFolderName = "ffh";
    /**
     * Photo target of the current pick, or null when no camera capture was offered.
     * onActivityResult uses it when the result carries no data URI.
     */
    private File captureImageFile;
    /**
     * Local path of the file to send. It is set in onActivityResult and cleared in onUpload.
     */
    private  String fileToUpload;
    private final MediaFileFactory mediaFileFactory = new MediaFileFactory();

    private Handler handler;
    private String uploadUrl;
    /**
     * Set when a chooser is launched and cleared only in onUpload, so a second pick made before
     * the first reports back is refused.
     */
    private boolean isUploading;

    /**
     * The Handler binds to the constructing thread's looper, and onUpload delivers results there.
     */
    public UploadFileController(Activity activity, PermissionController permissionController) {
        this.fragmentWeakReference = new WeakReference<>(null);
        this.activityWeakReference = new WeakReference<>(activity);
        this.permissionController = permissionController;
        this.permissionHelper = new PermissionHelper(activity);

        handler = new Handler();
    }

    /**
     * Fragment-hosted variant. The PermissionHelper gets the fragment's activity at construction,
     * while getContext looks the activity up again on each call.
     */
    public UploadFileController(Fragment fragment, PermissionController permissionController) {
        this.fragmentWeakReference = new WeakReference<>(fragment);
        this.activityWeakReference = new WeakReference<>(null);
        this.permissionController = permissionController;
        this.permissionHelper = new PermissionHelper(fragment.getActivity());

        handler = new Handler();
    }

    /**
     * Emits true only when CAMERA and READ_EXTERNAL_STORAGE are both granted. If a rationale
     * should be shown, the first such permission gets a rationale flow plus a fresh request, and
     * false is emitted at once, so the current upload fails and the page must try again.
     * Otherwise, the first revoked permission is reported to the helper. Any error becomes false.
     */
    protected Observable<Boolean> requiredPermission() {
        // getContext returns an Activity or null, so this cast holds. The value may be null when
        // the host is gone.
        final Activity activity = (Activity) getContext();
        //noinspection unchecked
        return permissionController.requestPermission(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .flatMap((Function<PermissionRequestResponse, ObservableSource<Boolean>>) response -> {
                    if (response.getAllPermissionsGranted()) {
                        return Observable.just(true);
                    }
                    if (response.getShouldShowRequestPermissionRationale()) {
                        final List<Permission> requestedPermissions = response.getRequestedPermissions();
                        for (final Permission requestedPermission : requestedPermissions) {
                            if (requestedPermission.getShouldShowRequestPermissionRationale() && getContext() != null) {
                                // Subscribed here and not returned. Its results and errors are
                                // ignored and do not change what this stream emits.
                                permissionHelper.onShouldShowRequestPermissionRationale(getContext(),requestedPermission.getName()).observeOn(AndroidSchedulers.mainThread())
                                        .flatMap((Function<Boolean, Observable<?>>) shouldShow -> {
                                            if (shouldShow) {
                                                return permissionController.requestPermission(activity, requestedPermission.getName());
                                            }
                                            return Observable.just(false);
                                        }).subscribe(permissionRequestResponse -> {
                                        }, throwable -> {
                                        });
                                return Observable.just(false);
                            }
                        }
                    } else {
                        final List<Permission> requestedPermissions = response.getRequestedPermissions();
                        for (final Permission requestedPermission : requestedPermissions) {
                            if (requestedPermission.getRevoked() && getContext() != null) {
                                permissionHelper.onPermissionRevoked(getContext(), requestedPermission.getName());
                                return Observable.just(false);
                            }
                        }
                    }
                    return Observable.just(false);
                }).onErrorReturnItem(false);
    }


    /**
     * blockingFirst holds the calling thread until the permission stream's first value, and the
     * picker starts only when that value is true. The first map passes the value through
     * unchanged.
     */
    public boolean pickAndUploadFile(final WebView webView, final String uploadUrl, final String title, final String type) throws IOException {

        //noinspection ConstantConditions
        return requiredPermission().map(result -> result)
                .map(result -> result && pickAndUploadFileInternal(webView, uploadUrl, title, type))
                .blockingFirst();
    }

    /**
     * The WebView is stored before the busy check, so even a refused call redirects the pending
     * page callback to this WebView. Returns true once a chooser has been started.
     */
    private boolean pickAndUploadFileInternal(final WebView webView, final String uploadUrl, final String title, final String type) throws IOException {
        this.webViewWeakReference = new WeakReference<>(webView);
        if (isUploading) {
            return false;
        }

        Context context = getContext();
        if (context == null) {
            return false;
        }

        // Set before launching so later calls are rejected until onUpload clears it.
        isUploading = true;
        this.uploadUrl = uploadUrl;
        Intent selectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        selectionIntent.setType(type);

        Intent chooserIntent = Intent.createChooser(selectionIntent, title);

        // capture the image/video

        final Activity activity = activityWeakReference.get();
        final Fragment fragment = fragmentWeakReference.get();

        Intent captureIntent = null;

        // Capture is offered only for MIME types starting with image/ and only when an activity is
        // set, so the fragment variant never offers it. The FileProvider authority must match a
        // provider the app declares, or getUriForFile throws.
        if (type.startsWith("image/") && activity != null) {
            captureImageFile = mediaFileFactory.createImageFile(storageFolderName);

            captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri capturedImageUri = FileProvider.getUriForFile(activity,
                    "de.ellefen.app.android.radio.hitradioffh.provider", captureImageFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Clears a photo file left from an earlier pick so onActivityResult cannot upload it.
            captureImageFile = null;
        }

        // Capture apps are listed ahead of the chooser's own entries.
        if (captureIntent != null) {
            Intent[] intentArray = getAllIntents(context, captureIntent);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        }

        // The activity takes precedence over the fragment. The result comes back to
        // onActivityResult under INPUT_FILE_REQUEST_CODE.
        if (activity != null) {
            activity.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            return true;
        } else if (fragment != null) {
            fragment.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            return true;
        }

        return false;
    }

    /**
     * Makes one copy of the capture intent per resolving app, pinned to that package, so each
     * camera app appears as its own chooser entry. Two camera apps give a two-element array, and
     * none gives an empty one.
     */
    private Intent[] getAllIntents(@NonNull Context context, Intent captureIntent) {
        ArrayList<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            Intent intent = new Intent(captureIntent);
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }
        return allIntents.toArray(new Intent[allIntents.size()]);
    }

    /**
     * Only a RESULT_OK result that yields a file continues to uploadFile, and any other result
     * code reports STATUS_CODE_CANCEL. With no data URI, the photo path is used if that file
     * exists, otherwise the upload is cancelled. With a URI, FileUtil resolves it to a path.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == INPUT_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                Context context = getContext();
                if (context == null) {
                    return;
                }

                if (data == null || data.getData() == null) {
                    // If there is not data, then we may have taken a photo
                    if (captureImageFile == null  || !captureImageFile.exists()) {
                        onUpload(STATUS_CODE_CANCEL,null);
                        return;
                    }
                    fileToUpload = captureImageFile.getAbsolutePath();
                } else {
                    Uri filePath = data.getData();
                    fileToUpload = FileUtil.getRealPathFromURI(context, filePath);
                }

                Log.d(TAG, "onActivityResult: fileToUpload:"+fileToUpload);
                uploadFile();
            } else {
                onUpload(STATUS_CODE_CANCEL,null);
            }
        }
    }

    /**
     * Prefers the stored activity, then the fragment's current activity, and returns null when
     * neither is available.
     */
    @Nullable
    private Context getContext() {
        Activity activity = activityWeakReference.get();
        Fragment fragment = fragmentWeakReference.get();
        if (activity == null) {
            activity = fragment != null ? fragment.getActivity() : null ;
        }

        if (activity == null) {
            return null;
        }

        return activity;
    }

    /**
     * A missing path or URL reports 500 without sending a request. The file goes as the form field
     * named file. A transport failure or a body read error reports 400; otherwise the HTTP status
     * and the body text (null if there is no body) go to onUpload.
     */
    public void uploadFile() {
        if (fileToUpload == null || uploadUrl == null) {
            onUpload(500,null);
            return;
        }

        HashMap<String, String> fileMap = new HashMap<>();
        fileMap.put("file", fileToUpload);

        ValbeNixClient.getInstance().multipartPostRequest(uploadUrl, fileMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onUpload(400,null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String result = null;
                try {
                    if (responseBody != null) {
                        result = responseBody.string();
                    }
                } catch (IOException e) {
                    onUpload(400,null);
                    return;
                } finally {
                    // Closed in finally so the body is released on both the success path and the
                    // read-error path.
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
                onUpload(response.code(),result);
            }
        });

    }

    /**
     * Posted to the handler's thread, so the page call happens on the constructing thread
     * whichever thread reports the result. Resets the upload state first, then calls the page
     * function with the code and the response as quoted strings. A null response is concatenated
     * as the text null, so onUpload(204, null) yields javascript:galjsAndroid.onUpload("204",
     * "null").
     */
    public void onUpload(int code, String response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                isUploading = false;
                fileToUpload = null;
                Log.d(TAG, "onReceiveValue() called with: value = [" + response + "]");

                WebView webView = webViewWeakReference.get();
                if (webView != null) {
                    String responseString = response;
                    if (responseString != null) {
                        // escape the response so it cannot close or break the JS string literal
                        responseString = escapeJsString(responseString);
                    }
                    webView.loadUrl("javascript:"+ AppJavascriptInterface.JAVASCRIPT_OBJECT+".onUpload(\"" + code+ "\", \"" + responseString + "\")");
                }
            }
        });
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029 || c == '%') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
