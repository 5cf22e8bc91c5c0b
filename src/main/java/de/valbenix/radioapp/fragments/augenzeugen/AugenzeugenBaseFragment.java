/*
 * Lets a user take a photo or video, pick an image from storage, or record audio from the
 * microphone, then opens an upload form with the resulting file. Each button tap goes through
 * actionHandler to a method that first asks the permission controller for access, and starts the
 * picker intent or the recorder only when every permission is granted. Picker results and the
 * finished recording both arrive in onActivityResult, which chooses the file type by request code
 * and calls startFormFragment. onCreateView must run before recording or building the settings
 * view, because it sets the inflater and audio path those use.
 */
package de.valbenix.radioapp.fragments.augenzeugen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.ellefen.app.android.radio.R;
import de.gd.mediapicker.interfaces.MediaPickerController;
import de.gd.mediapicker.interfaces.MediaUploadView;
import de.gd.mediapicker.model.PickerResult;
import de.gd.permission.interfaces.PermissionController;
import de.gd.permission.model.Permission;
import de.valbenix.radioapp.FragmentCreateOptions;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.AugenzeugenConfiguration;
import de.valbenix.radioapp.fragments.BaseFormFragment;
import de.valbenix.radioapp.fragments.IMenuOptionView;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.permission.PermissionHelper;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FileUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.view.EasySwitcher;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 * A fragment representing the Augenzeugen functionality.
 */
public abstract class AugenzeugenBaseFragment extends BaseFormFragment implements ISupportsConfigurationView, MediaUploadView {
    private static final String TAG = "AugenzeugenBaseFragment";

    /**
     * Host activity, set in onAttach and cleared in onDetach; onActivityResult uses it as the
     * context for its error toast.
     */
    private Activity m_activity;

    /**
     * Panel that shows the settings view; set through setOptionView and may stay null, so each use
     * is null-checked.
     */
    public IMenuOptionView mOptionView = null;
    /**
     * Saved in onCreateView; getConfigurationView inflates with it, so that view cannot be built
     * before onCreateView has run.
     */
    private LayoutInflater inflater;
    /**
     * Non-null only while a recording runs: startRecording creates it, and stopRecording releases
     * and clears it.
     */
    private MediaRecorder recorder;
    /**
     * Request code under which handleAudioRequestImplementation passes the finished recording to
     * onActivityResult.
     */
    public static final int REQUEST_AUDIO_CAPTURE = 3;
    /**
     * One fixed output file reused by every recording; it stays empty until onCreateView fills it
     * in.
     */
    private String audioPath = "";
    /**
     * Tells whether the next audio tap starts or stops a recording; only
     * handleAudioRequestImplementation flips it.
     */
    private boolean isRecording = false;

    /**
     * Created in onAttach; the permission callbacks use it to show rationale dialogs and
     * revoked-permission notices.
     */
    private PermissionHelper permissionHelper;

    /**
     * Filled by component.inject in injectFragment; it starts the camera, video and gallery
     * intents and turns their results into a PickerResult.
     */
    @Inject
    public MediaPickerController imagePickerController;

    /**
     * Also filled in injectFragment; every button action goes through it before the camera,
     * storage or microphone is used.
     */
    @Inject
    protected PermissionController permissionController;

    public AugenzeugenBaseFragment() {
        //required
    }

    /**
     * Shared by all four media buttons wired in initUI; it dispatches on the clicked view's id and
     * ignores any other id.
     */
    protected View.OnClickListener actionHandler = v -> {
        switch (v.getId()) {
            case R.id.buttonFoto:
                performPickImageRequest();
                break;
            case R.id.buttonVideo:
                performCaptureVideoAction();
                break;
            case R.id.buttonAudio:
                // The clicked view is passed on because the audio button itself is restyled to
                // show the recording state.
                performRecordAudioRequest(v);
                break;
            case R.id.buttonGalerie:
                performPickImageFromStorageAction();
                break;
        }
    };

    /**
     * Asks for camera and storage access. If all are granted, the camera intent starts. If a
     * rationale should be shown, the first permission needing one gets a dialog, and a positive
     * answer repeats the whole request. Otherwise the first revoked permission gets its notice.
     * The break in each loop keeps it to one dialog or notice per attempt.
     */
    private void performPickImageRequest() {
        permissionController.requestPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permissionRequestResponse -> {
                    if(permissionRequestResponse.getAllPermissionsGranted()) {
                        // The fragment is handed to the picker controller before the intent
                        // starts.
                        imagePickerController.takeView(this);
                        imagePickerController.startCameraIntent(this);
                    } else if (permissionRequestResponse.getShouldShowRequestPermissionRationale()) {
                        for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                            if (permission.getShouldShowRequestPermissionRationale()) {
                                permissionHelper.onShouldShowRequestPermissionRationale(getContext(), permission.getName()).subscribe(isPositiveButtonClicked -> {
                                    if(isPositiveButtonClicked) {
                                        // The request starts over from the beginning, so a second
                                        // refusal goes through the same three-way choice again.
                                        performPickImageRequest();
                                    }
                                });
                                break;
                            }
                        }
                    } else {
                        for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                            if (permission.getRevoked()) {
                                permissionHelper.onPermissionRevoked(getContext(), permission.getName());
                                break;
                            }
                        }
                    }
                }, error -> {
                    // A failed permission request is only logged; the UI does not change.
                    Log.e(TAG, error.getMessage(), error);
                });
    }

    /**
     * Follows the same permission flow as performPickImageRequest but ends in the video capture
     * intent.
     */
    private void performCaptureVideoAction() {
        permissionController.requestPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permissionRequestResponse -> {
                    if(permissionRequestResponse.getAllPermissionsGranted()) {
                        imagePickerController.takeView(this);
                        imagePickerController.startCaptureVideoIntent(this);
                    } else if (permissionRequestResponse.getShouldShowRequestPermissionRationale()) {
                        for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                            if (permission.getShouldShowRequestPermissionRationale()) {
                                permissionHelper.onShouldShowRequestPermissionRationale(getContext(), permission.getName()).subscribe(isPositiveButtonClicked -> {
                                    if(isPositiveButtonClicked) {
                                        performCaptureVideoAction();
                                    }
                                });
                                break;
                            }
                        }
                    } else {
                        for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                            if (permission.getRevoked()) {
                                permissionHelper.onPermissionRevoked(getContext(), permission.getName());
                                break;
                            }
                        }
                    }
                }, error -> {
                    Log.e(TAG, error.getMessage(), error);
                });
    }

    /**
     * Needs only storage read access; unlike the camera paths, both loops also require an attached
     * context before showing anything.
     */
    private void performPickImageFromStorageAction() {
        permissionController.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(permissionRequestResponse -> {
                    if(permissionRequestResponse.getAllPermissionsGranted()) {
                        imagePickerController.takeView(this);
                        imagePickerController.startImagePickerIntent(this);
                    } else if (permissionRequestResponse.getShouldShowRequestPermissionRationale()) {
                        for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                            if (permission.getShouldShowRequestPermissionRationale() && getContext() != null) {
                                permissionHelper.onShouldShowRequestPermissionRationale(getContext(), permission.getName()).subscribe(isPositiveButtonClicked -> {
                                    if(isPositiveButtonClicked) {
                                        performPickImageFromStorageAction();
                                    }
                                });
                                break;
                            }
                        }
                    } else {
                        for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                            if (permission.getRevoked() && getContext() != null) {
                                permissionHelper.onPermissionRevoked(getContext(), permission.getName());
                                break;
                            }
                        }
                    }
                }, error -> {
                    Log.e(TAG, error.getMessage(), error);
                });
    }

    /**
     * Needs microphone and storage write access. On grant it toggles recording through
     * handleAudioRequest, and the retry after a rationale passes the same button on.
     */
    private void performRecordAudioRequest(final View v) {
        permissionController.requestPermission(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permissionRequestResponse -> {
                    if(permissionRequestResponse.getAllPermissionsGranted()) {
                        // The clicked view must be a TextView, because its text and colours are
                        // changed.
                        handleAudioRequest((TextView) v);
                    } else if (permissionRequestResponse.getShouldShowRequestPermissionRationale()) {
                        for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                            if (permission.getShouldShowRequestPermissionRationale() && getContext() != null) {
                                permissionHelper.onShouldShowRequestPermissionRationale(getContext(), permission.getName()).subscribe(isPositiveButtonClicked -> {
                                    if(isPositiveButtonClicked) {
                                        performRecordAudioRequest(v);
                                    }
                                });
                                break;
                            }
                        }
                    } else {
                        for (Permission permission : permissionRequestResponse.getRequestedPermissions()) {
                            if (permission.getRevoked() && getContext() != null) {
                                permissionHelper.onPermissionRevoked(getContext(), permission.getName());
                                break;
                            }
                        }
                    }
                }, error -> {
                    Log.e(TAG, error.getMessage(), error);
                });
    }

    @Override
    protected void injectFragment(ActivityComponent component) {
        super.injectFragment(component);
        component.inject(this);
    }

    /**
     * Keeps the activity for the toast and builds the PermissionHelper, which the permission
     * callbacks need before any button is tapped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_activity = activity;
        permissionHelper = new PermissionHelper(activity);
    }

    /**
     * Resets the menu breadcrumb to a single entry for this page each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The host must be a MainActivity or this cast throws ClassCastException; a null menu just
        // skips the breadcrumb.
        MenuFragment menu = ((MainActivity)getActivity()).getMenu();

        if(menu != null) {
            // Clearing first keeps earlier entries from staying in front of this page's item.
            menu.clearBreadCrumb();
            SmartLink link = new SmartLink.Builder()
                    .setPageID("augenzeugen")
                    .build();

            menu.addItemToBreadCrumb(new BreadCrumbItemVO(getString(R.string.breadcrumb_label_augenzeugen), link));
            menu.showBreadCrumb();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any running recording when the fragment leaves the foreground, so the microphone
        // and output file are released.
        stopRecording();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View result = super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;

        // Built from the external storage root plus a fixed subfolder and file name;
        // startRecording creates the folder if needed.
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ffh-augenzeugen/augenzeugen.amr";

        return result;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to the permission controller, whose requestPermission
        // responses the button methods subscribe to.
        permissionController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Builds the contact settings panel from a fresh AugenzeugenConfiguration, prefilled with the
     * stored name, phone and email. On complete, an enabled switch stores the fields only if the
     * name is present and the email valid, and only then hides the panel. A disabled switch blanks
     * all three fields and stores that. In both cases the keyboard is hidden and the close
     * notification is sent, even after a failed check.
     */
    @Override
    public View getConfigurationView() {
        AugenzeugenConfiguration augenzeugenConfiguration = new AugenzeugenConfiguration();
        // No parent is given, so the root's XML layout params are not applied; a null result skips
        // all wiring, but tracking still runs.
        final ViewGroup result = (ViewGroup) inflater.inflate(R.layout.layout_augenzeugen_config, null);

        if (result != null) {
            final EasySwitcher storeContact = (EasySwitcher) result.findViewById(R.id.es_augenzeugen_configuration_store_contact);
            // The switch starts on only when a non-empty email is stored.
            storeContact.setIsEnabled(!augenzeugenConfiguration.getEmail().isEmpty());
            // Each tap flips the switch; its state is read again when complete is pressed.
            storeContact.setOnClickListener(view -> {
                ((EasySwitcher)view).pushButton();
            });


            setEditText(result, R.id.et_augenzeugen_configuration_name, augenzeugenConfiguration.getName());
            setEditText(result, R.id.et_augenzeugen_configuration_telefon, augenzeugenConfiguration.getPhone());
            setEditText(result, R.id.et_augenzeugen_configuration_email, augenzeugenConfiguration.getEmail());

            final View btnComplete = result.findViewById(R.id.tv_augenzeugen_config_complete);

            if(null != btnComplete) {
                connectClickListener(btnComplete, view1 -> {
                    if(storeContact.isEnabled()) {
                        // Short-circuit: the email is not checked while the name check fails.
                        if(this.checkObligatoryField(result, R.id.et_augenzeugen_configuration_name, R.string.feedback_error_noname) &&
                                this.validateEmail(result, R.id.et_augenzeugen_configuration_email, R.string.feedback_error_invalidemail, R.string.feedback_error_noemail)) {
                            augenzeugenConfiguration.setName(getFieldContent(result, R.id.et_augenzeugen_configuration_name));
                            augenzeugenConfiguration.setPhone(getFieldContent(result, R.id.et_augenzeugen_configuration_telefon));
                            augenzeugenConfiguration.setEmail(getFieldContent(result, R.id.et_augenzeugen_configuration_email));

                            augenzeugenConfiguration.store();

                            if(mOptionView != null) {
                                mOptionView.hideOptionView();
                            }
                        }
                    } else {
                        // Turning the switch off wipes the stored contact rather than keeping it.
                        augenzeugenConfiguration.setName("");
                        augenzeugenConfiguration.setPhone("");
                        augenzeugenConfiguration.setEmail("");

                        augenzeugenConfiguration.store();

                        if(mOptionView != null) {
                            mOptionView.hideOptionView();
                        }
                    }
                    try {
                        // getCurrentFocus() returns null when no view has focus; the resulting
                        // exception is swallowed below.
                        InputMethodManager inputManager = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                        // ignore because in this case no need to hide Inputmanager(no softkeyboard)
                    }
                    // Sent on every complete tap, whether or not the fields were stored.
                    configurationViewCloseNotification();
                });
            }
        }

        // An analytics event is sent every time the panel is built.
        GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_settings, R.string.ga_action_settings_augenzeugen);

        if(!mShowConfigMenu) {
                    //show ConfigMenu from Optionview we have to track the action with szm-API at this point
        //        not tracking Settings-Menu if coming from Settings-Tab
            GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_action_settings_augenzeugen);
        }

        return result;
    }

    @Override
    public void configurationViewCloseNotification() {
        setShowConfigMenu(false);
    }

    @Override
    public void setOptionView(IMenuOptionView optionView) {
        mOptionView = optionView;
    }

    @Override
    public boolean isOptionIconVisible() {
        return false;
    }

    /**
     * Fills one text field by id; if the layout lacks that field, nothing is set.
     */
    protected void setEditText(final View dialogView, final int resourceId, final String value) {
        final EditText editText = (EditText) dialogView.findViewById(resourceId);
        if (editText != null) {
            editText.setText(value);
        }
    }

    /**
     * When idle, recording starts first, and the button switches only if a recorder was created; a
     * failed start leaves isRecording false and the button unchanged. When recording, the
     * implementation stops it and hands the file on.
     */
    private void handleAudioRequest(TextView audioButton) {
        if (isRecording) {
            handleAudioRequestImplementation(audioButton);
            // stop recording and open the intent
        } else {
            startRecording();
            if (recorder != null) {
                handleAudioRequestImplementation(audioButton);
            }
        }
    }

    /**
     * Restyles the audio button for the new state and flips isRecording. Example: a tap while idle
     * gives a red background, yellow text, the stop label and the selected icon. The next tap
     * gives a yellow background, red text, the normal or short label and the plain icon, stops the
     * recorder, and passes the file to onActivityResult as code 3 with RESULT_OK.
     */
    private void handleAudioRequestImplementation(final TextView audioButton) {
        final Resources res = getActivity().getApplicationContext().getResources();
        @ColorRes int backgroundColor;
        @ColorRes int textColor;
        final int drawable;
        @StringRes int textResource;

        // Only a tablet in landscape counts as the tablet layout, which gets the short label and
        // the icon above the text; otherwise the full label and the icon on the left are used.
        final boolean isTabletLayout =
            res.getBoolean(R.bool.isTablet) &&
                res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isTabletLayout) {
            textResource = R.string.augenzeugen_audio_short;
        } else {
            textResource = R.string.augenzeugen_audio;
        }

        // Starting a recording replaces the chosen label with the stop label, so the short label
        // only appears after stopping.
        if (!isRecording) {
            backgroundColor = R.color.ffh_red;
            textColor = R.color.ffh_yellow;
            textResource = R.string.augenzeugen_audio_stop;
            drawable = R.drawable.ic_audio_selected;
        } else {
            backgroundColor = R.color.ffh_yellow;
            textColor = R.color.ffh_red;
            drawable = R.drawable.ic_audio;
            // The recorder is stopped before the hand-off, so the file the upload form receives is
            // finished.
            stopRecording();
            final Intent recordingResultIntent = new Intent();
            recordingResultIntent.setData(Uri.parse(audioPath));
            // Reuses the activity-result path so audio, images and video all reach
            // startFormFragment the same way.
            onActivityResult(REQUEST_AUDIO_CAPTURE, Activity.RESULT_OK, recordingResultIntent);
        }

        // Flipped after the branch, since the branch reads the old value.
        isRecording = !isRecording;
        audioButton.setBackgroundColor(res.getColor(backgroundColor));
        audioButton.setTextColor(res.getColor(textColor));
        audioButton.setText(textResource);

        // Drawable slots are left, top, right, bottom: the tablet layout puts the icon on top, all
        // others on the left.
        if (isTabletLayout) {
            audioButton.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        } else {
            audioButton.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }
    }

    @Override
    public void onCancelImagePicker() {

    }

    @Override
    public void updateGuiAfterConfigChange() {

    }

    /**
     * The picker controller sees every result first, including the internal audio one; the request
     * code then picks the file type. For picker codes, a missing result or file opens no form. Any
     * non-OK result code shows a short error toast after the switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final PickerResult pickerResult = imagePickerController.onActivityResult(requestCode, resultCode, data);

        Uri filePath = null;

        switch (requestCode) {
            case REQUEST_AUDIO_CAPTURE:
                // The internal hand-off from handleAudioRequestImplementation supplies this code,
                // with data holding the recording path.
                filePath = data.getData();
                startFormFragment(AugenzeugenUploadFormFragment.FileType.AUDIO, filePath);
                break;

            // image capture / image pick
            case 1000:
            case 1001:
                if (pickerResult != null) {
                    filePath = pickerResult.getSingleFile();
                    if (filePath != null) {
                        startFormFragment(AugenzeugenUploadFormFragment.FileType.IMAGE, filePath);
                    }
                }
                break;

            // video capture
            case 1002:
                if (pickerResult != null) {
                    filePath = pickerResult.getSingleFile();
                    if (filePath != null) {
                        startFormFragment(AugenzeugenUploadFormFragment.FileType.VIDEO, filePath);
                    }
                }
                break;
        }
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(m_activity, "Ups. Da ist wohl was schief gegangen...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the type and file URI as arguments and pushes the upload form onto the back stack, so
     * Back returns here; without a fragment controller the form is built but never shown.
     */
    private void startFormFragment(AugenzeugenUploadFormFragment.FileType fileType, Uri filePath) {
        final IFragmentController fragmentController = getFragmentController();
        final AugenzeugenUploadFormFragment uploadFormFragment = new AugenzeugenUploadFormFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(AugenzeugenUploadFormFragment.EXTRA_FILE_TYPE, fileType);
        arguments.putParcelable(AugenzeugenUploadFormFragment.EXTRA_FILE_URI, filePath);
        uploadFormFragment.setArguments(arguments);

        if (fragmentController != null) {
            final FragmentCreateOptions createOptions = new FragmentCreateOptions();
            createOptions.setFragment(uploadFormFragment);
            createOptions.setAddToBackStack(true);
            fragmentController.createFragment(createOptions);
        }
    }

    /**
     * Wires each of the four media buttons found under rootView to actionHandler; a button missing
     * from the layout is skipped.
     */
    protected void initUI(View rootView) {
        View btnRegister = rootView.findViewById(R.id.buttonFoto);
        if (btnRegister != null) {
            btnRegister.setOnClickListener(actionHandler);
        }

        View btnRegisterResume = rootView.findViewById(R.id.buttonVideo);
        if (btnRegisterResume != null) {
            btnRegisterResume.setOnClickListener(actionHandler);
        }

        View btnMyAccount = rootView.findViewById(R.id.buttonAudio);
        if (btnMyAccount != null) {
            btnMyAccount.setOnClickListener(actionHandler);
        }

        View btnShowImageGallery = rootView.findViewById(R.id.buttonGalerie);
        if (btnShowImageGallery != null) {
            btnShowImageGallery.setOnClickListener(actionHandler);
        }
    }

    /**
     * MediaRecorder needs this order: source, format, output file, encoder and its settings, then
     * prepare and start. The bit rate is 96 * 1024 = 98304 bit/s, sampled at 16000 Hz.
     */
    private void startRecording() {
        try {
            // The subfolder under external storage may not exist yet, and the output cannot be
            // written without it.
            FileUtil.ensureParentFolderExists(audioPath);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(audioPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioEncodingBitRate(96 * 1024);
            recorder.setAudioSamplingRate(16000);

            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            // On failure the recorder is released and nulled, which handleAudioRequest reads as a
            // failed start.
            Log.e(TAG, "prepare() failed");
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Does nothing when no recorder exists, so onPause can call it at any time. stop() throws a
     * RuntimeException when no valid data was recorded, for example right after start; the
     * exception is logged and the recorder is still released.
     */
    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop() failed");
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Returns this fragment for the MediaUploadView interface.
     */
    @Override
    public Fragment getFragment() {
        return this;
    }
}
