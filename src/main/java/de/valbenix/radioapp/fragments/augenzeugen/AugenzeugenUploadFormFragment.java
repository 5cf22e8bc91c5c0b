/*
 * Collects contact data and a message for an eyewitness media file and posts them. onCreate
 * resolves the file from the arguments. It copies non-audio content into app storage, wraps it in
 * a FileProvider URI and keeps its absolute path. The fragment retains its instance across
 * configuration changes. onCreateView builds the form, fills it from the stored
 * ProfileConfiguration and shows a preview. It hides the contact section when the profile is
 * already set up. sendForm validates the fields, can store the profile, builds a field map and
 * runs an AsyncHttpPostTask with this fragment as callbacks. onFinished tracks the send, clears
 * the form and opens AugenzeugenThankyouFragment with the same URI and type.
 */
package de.valbenix.radioapp.fragments.augenzeugen;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.valbenix.radioapp.FragmentCreateOptions;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.configuration.ProfileConfiguration;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.network.AsyncHttpPostTask;
import de.valbenix.radioapp.network.IAsyncHttpPostTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.TypefacedArrayAdapter;
import de.valbenix.radioapp.view.SalutationSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

public class AugenzeugenUploadFormFragment extends AugenzeugenBaseFragment implements View.OnClickListener, IAsyncHttpPostTaskCallbacks {

    /**
     * Argument keys, also read by AugenzeugenThankyouFragment, so both screens must use these
     * constants.
     */
    public static String EXTRA_FILE_URI = "fileUri";
    public static String EXTRA_FILE_TYPE = "filetype";
    private final String TAG = AugenzeugenUploadFormFragment.class.getSimpleName();
    /**
     * Send button, looked up in onCreateView; it gets this fragment as click listener only if the
     * layout contains it.
     */
    View vBtnAbsenden = null;
    private View fragmentView = null;
    private FileType uploadFileType;
    private Uri fileUri;
    private ImageView ivPreview;
    private SalutationSpinner salutationSpinner;
    /**
     * Set in initGUI and unboxed in trackSubmitEvent, so a send can only be tracked after initGUI
     * has run.
     */
    private Boolean hasUserDataFromProfile;
    /**
     * Path of the copied file, sent as the "file" field; it stays null when copying failed, and
     * then an empty string is sent.
     */
    private String absolutePath;

    // debug
    private static final boolean DEBUG_ALWAYS_SHOW_ALL_FORM_FIELDS = false;

    /**
     * Held only between onAttach and onDetach; onCreateView uses it for the font lookups.
     */
    private Activity m_activity = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.m_activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.m_activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The id list is dropped on pause and rebuilt in onResume, or in onCreateView when a new
        // view is built.
        edittextIds = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (edittextIds == null) {
            this.initEditTextIds();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            // Null when the argument is missing; the preview and tracking switches then depend on
            // this value.
            uploadFileType = (FileType) args.getSerializable(EXTRA_FILE_TYPE);
            try {
                fileUri = args.getParcelable(EXTRA_FILE_URI);
                //Temporäre Datei erstellen um Inhalte des Uri zu kopieren
                File file = loadFileFromUri(fileUri, uploadFileType);
                // Wraps the copy in a FileProvider URI, so the preview intent can grant other apps
                // read access. The authority must match a provider registered for the app.
                fileUri = FileProvider.getUriForFile(getActivity(), "de.ellefen.app.android.radio.hitradioffh.provider", file);
                absolutePath = file.getAbsolutePath();
            } catch (IOException e) {
                // On a copy failure it falls back to the caller's URI; absolutePath then stays
                // null.
                fileUri = args.getParcelable(AugenzeugenUploadFormFragment.EXTRA_FILE_URI);
            }
        }

        // A retained instance keeps fileUri, absolutePath and uploadFileType across rotation, so
        // the copy in onCreate is not repeated.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated invisible; initGUI ends by starting the content animation on this view.
        fragmentView = inflater.inflate(R.layout.fragment_augenzeugen_upload, null);
        fragmentView.setVisibility(View.INVISIBLE);
        ivPreview = (ImageView) fragmentView.findViewById(R.id.iv_augenzeugen_upload_preview);

        vBtnAbsenden = fragmentView.findViewById(R.id.tv_feedback_form_send_button);

        FontUtil.getRobotoBoldFont(this.m_activity);
        Typeface groteskTypeface = FontUtil.getGroteskFont(this.m_activity);

        this.initEditTextIds();

        this.initGUI();

        if(vBtnAbsenden != null) {
            this.setViewTypeface(groteskTypeface, vBtnAbsenden);
            connectClickListener(vBtnAbsenden, this);
        }

        initUI(fragmentView);

        return fragmentView;
    }

    private void initSalutationSpinner(View rootView) {
        salutationSpinner = (SalutationSpinner) rootView.findViewById(R.id.salutation_spinner);
        // Spinner choices come from SalutationSpinner, shown in the Roboto font with the platform
        // dropdown row layout.
        TypefacedArrayAdapter<String> salutationAdapter = new TypefacedArrayAdapter<String>(getActivity(), R.layout.verkehr_staucam_spinner_item, SalutationSpinner.getDropdownChoices(rootView.getContext()));
        salutationAdapter.setTypeface(FontUtil.getRobotoFont(rootView.getContext()));
        salutationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        salutationSpinner.setAdapter(salutationAdapter);
    }

    private void initGUI() {
        this.referenceEditTextFields(fragmentView);

        // initialize salutation
        initSalutationSpinner(fragmentView);
        
        ProfileConfiguration profile = new ProfileConfiguration();
        // Whether a usable profile exists; this decides which sections are shown and which label
        // trackSubmitEvent sends.
        hasUserDataFromProfile = profile.isInitializedAugenzeugen();

        salutationSpinner.setSelectionFromProfileConfiguration(profile.getSalutation());
        // Fields are filled from the profile even when their section is hidden. sendForm then
        // validates and sends these filled values.
        this.setEditText(fragmentView, R.id.et_augenzeugen_upload_vorname, profile.getFirstname());
        this.setEditText(fragmentView, R.id.et_augenzeugen_upload_name, profile.getName());
        this.setEditText(fragmentView, R.id.et_augenzeugen_upload_alter, profile.getAge());
        this.setEditText(fragmentView, R.id.et_augenzeugen_upload_postalcode, profile.getPostalCode());
        this.setEditText(fragmentView, R.id.et_augenzeugen_upload_wohnort, profile.getCity());
        this.setEditText(fragmentView, R.id.et_augenzeugen_upload_telefon, profile.getPhone());
        this.setEditText(fragmentView, R.id.et_augenzeugen_upload_email, profile.getEmail());

        // set visibility according to profile/form
        if (hasUserDataFromProfile) {
            final TextView tvAngemeldetAls = (TextView) fragmentView.findViewById(R.id.tv_augenzeugen_upload_angemeldet_als);
            if (tvAngemeldetAls != null) {
                // Builds the "logged in as" text from first name and name, for example "Anna
                // Muster" inserted into the string resource.
                String fullName = profile.getFirstname() + " " + profile.getName();
                String message = this.getResources().getString(R.string.augenzeugen_upload_angemeldet_als, fullName);
                tvAngemeldetAls.setText(message);
            }
        }
        // With a set-up profile and the debug flag off, the contact and remember-me sections are
        // hidden and the login note is shown. Without a profile, the reverse applies.
        this.setViewVisible(fragmentView, R.id.ll_augenzeugen_upload_kontaktdaten, !hasUserDataFromProfile || DEBUG_ALWAYS_SHOW_ALL_FORM_FIELDS);
        this.setViewVisible(fragmentView, R.id.ll_augenzeugen_upload_remember_me, !hasUserDataFromProfile || DEBUG_ALWAYS_SHOW_ALL_FORM_FIELDS);
        this.setViewVisible(fragmentView, R.id.ll_augenzeugen_upload_angemeldet_als, hasUserDataFromProfile && !DEBUG_ALWAYS_SHOW_ALL_FORM_FIELDS);

        fragmentView.findViewById(R.id.btn_augenzeugen_upload_aendern).setOnClickListener(this);
        Button btnPreview = (Button) fragmentView.findViewById(R.id.btn_augenzeugen_upload_preview);
        // The listener is always attached; the button only becomes visible in the AUDIO and VIDEO
        // branches below.
        btnPreview.setOnClickListener(this);
        if(ivPreview != null){
            // AUDIO and VIDEO get fixed icons; IMAGE falls to default and loads fileUri as a
            // bitmap, which is either the FileProvider URI or the fallback URI.
            switch (uploadFileType){
                case AUDIO:
                    ivPreview.setImageResource(R.drawable.ic_audio_big);
                    btnPreview.setText(R.string.augenzeugen_preview_audio_text);
                    btnPreview.setVisibility(View.VISIBLE);
                    break;

                case VIDEO:
                    ivPreview.setImageResource(R.drawable.ic_video_big);
                    btnPreview.setText(R.string.augenzeugen_preview_video_text);
                    btnPreview.setVisibility(View.VISIBLE);
                    break;
                default:
                    Context context = getContext();
                    if (context != null) {
                        AppGlide.with(context).asBitmap().load(fileUri).into(ivPreview);
                    }
                    break;
            }
        }

        startContentAnimation(fragmentView, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_augenzeugen_upload_aendern:
                // This button fades the form out and then pops the back stack, returning to the
                // screen that opened the form without sending anything.
                Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getActivity().getSupportFragmentManager().popBackStack();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                AnimationUtil.fadeOutContent(getActivity(), fragmentView, animationListener, false);
                break;

            case R.id.tv_feedback_form_send_button:
                this.sendForm();
                break;
            case R.id.btn_augenzeugen_upload_preview:
                this.preview();
                break;
        }
    }

    private void preview() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Read permission lets the receiving player open the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The button is only made visible for VIDEO and AUDIO, so only these two set the data and
        // MIME type.
        if (FileType.VIDEO == uploadFileType) {
            intent.setDataAndType(fileUri, "video/*");
        } else if (FileType.AUDIO == uploadFileType) {
            intent.setDataAndType(fileUri, "audio/*");
        }

        getActivity().startActivity(intent);
    }

    private File loadFileFromUri(Uri uri, FileType uploadFileType) throws IOException {
        ContentResolver resolver = getActivity().getContentResolver();
        // AUDIO is not copied: the URI's path is used directly as the file path, so this works
        // only for URIs whose path is a real file.
        if(uploadFileType == FileType.AUDIO){
            String path = uri.getPath();
            return new File(path);
        }
        // Other types are streamed through the ContentResolver into a temp file;
        // try-with-resources closes the input stream.
        try (InputStream is = resolver.openInputStream(uri)) {
            return saveContentInTempFile(is, uploadFileType);
        }
    }

    private File saveContentInTempFile(InputStream is, FileType fileType) throws IOException {
        // The target file lives in the app's external files directory "upload" and is named by
        // createWritableTempFile.
        final File tempFile = createWritableTempFile(getContext(), fileType);
        OutputStream outputStream = new FileOutputStream(tempFile);

        int read = 0;
        byte[] bytes = new byte[1024];

        try {
            // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually
            // read in each chunk.
            while ((read = is.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }

            outputStream.flush();
        } finally {
            outputStream.close();
        }
        return tempFile;
    }

    private File createWritableTempFile(Context context, FileType fileType) throws IOException {
        File cacheDir = context.getExternalFilesDir("upload");
        String uuid = UUID.randomUUID().toString();
        // The file name is a random UUID plus an extension from fileExtensionResolver, e.g.
        // "<uuid>.mp4" for VIDEO, so repeated uploads do not collide.
        File tmpFile = new File(cacheDir, uuid + fileExtensionResolver(fileType));
        tmpFile.setWritable(true);
        tmpFile.createNewFile();
        return tmpFile;
    }

    private void sendForm() {
        boolean bError = false;

        // validation
        bError |= !this.checkObligatoryField(R.id.et_augenzeugen_upload_nachricht, R.string.feedback_error_nomessage);
        bError |= !this.checkObligatoryField(R.id.et_augenzeugen_upload_aufnahmeort, R.string.feedback_error_nomessage);
        bError |= !this.checkObligatoryField(R.id.et_augenzeugen_upload_telefon, R.string.feedback_error_notelefonnummer);
        bError |= !this.validateEmail(R.id.et_augenzeugen_upload_email, R.string.feedback_error_invalidemail, R.string.feedback_error_noemail);
        bError |= !this.checkObligatoryField(R.id.et_augenzeugen_upload_postalcode, R.string.feedback_error_nopostalcode);
        bError |= !this.checkObligatoryField(R.id.et_augenzeugen_upload_wohnort, R.string.feedback_error_nowohnohrt);
        bError |= !this.checkObligatoryField(R.id.et_augenzeugen_upload_name, R.string.feedback_error_noname);
        bError |= !this.checkObligatoryField(R.id.et_augenzeugen_upload_vorname, R.string.feedback_error_novorname);

        // Salutation
        String profileSalutation = salutationSpinner.getProfileConfigurationValue();
        TextView textViewSalutation = (TextView) fragmentView.findViewById(R.id.textViewSalutation);

        // A null salutation means none was chosen. The label shows the error and is made focusable
        // so requestFocus can move to it. A valid choice clears the error and focusability again.
        if (profileSalutation == null) {
            textViewSalutation.setHint(getResources().getString(R.string.feedback_error_nosalutation));
            textViewSalutation.setError(getResources().getString(R.string.feedback_error_nosalutation));
            textViewSalutation.setFocusable(true);
            textViewSalutation.setFocusableInTouchMode(true);
            textViewSalutation.requestFocus();
            bError = true;
        } else {
            textViewSalutation.setHint(null);
            textViewSalutation.setError(null);
            textViewSalutation.setFocusable(false);
            textViewSalutation.setFocusableInTouchMode(false);
        }

        // On any error nothing is tracked or posted, and the field errors stay visible.
        if (bError) {
            return;
        }

        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_eyewitnesses);

        CheckBox cbSaveInProfile = (CheckBox) fragmentView.findViewById(R.id.cb_augenzeugen_upload_kontaktdaten_speichern);

        ProfileConfiguration profile = new ProfileConfiguration();
        String virtualBirthday;

        // save profile data if user has
        if (DEBUG_ALWAYS_SHOW_ALL_FORM_FIELDS || cbSaveInProfile.isChecked()) {
            final ViewGroup llKontaktdaten = (ViewGroup) fragmentView.findViewById(R.id.ll_augenzeugen_upload_kontaktdaten);
            profile.setSalutation(profileSalutation);
            profile.setFirstname(getFieldContent(llKontaktdaten, R.id.et_augenzeugen_upload_vorname));
            profile.setName(getFieldContent(llKontaktdaten, R.id.et_augenzeugen_upload_name));
            profile.setPhone(getFieldContent(llKontaktdaten, R.id.et_augenzeugen_upload_telefon));
            profile.setAge(getFieldContent(llKontaktdaten, R.id.et_augenzeugen_upload_alter));
            profile.setPostalCode(getFieldContent(llKontaktdaten, R.id.et_augenzeugen_upload_postalcode));
            profile.setCity(getFieldContent(llKontaktdaten, R.id.et_augenzeugen_upload_wohnort));
            profile.setEmail(getFieldContent(llKontaktdaten, R.id.et_augenzeugen_upload_email));
            profile.store();
            virtualBirthday = profile.getVirtualBirthday();
        } else {
            String age = this.getFieldContent(R.id.et_augenzeugen_upload_alter);
            virtualBirthday = ProfileConfiguration.convertAgeToVirtualBirthday(age);
        }

        // Hashtable rejects null values, which is why salutation, birthdate and file are replaced
        // by empty strings when null.
        Map<String, String> mapPostData = new Hashtable<>();
        mapPostData.put("salutation", profileSalutation == null? "" : profileSalutation);
        mapPostData.put("firstname", this.getFieldContent(R.id.et_augenzeugen_upload_vorname));
        mapPostData.put("name", this.getFieldContent(R.id.et_augenzeugen_upload_name));
        mapPostData.put("phone", this.getFieldContent(R.id.et_augenzeugen_upload_telefon));
        mapPostData.put("age", this.getFieldContent(R.id.et_augenzeugen_upload_alter));
        mapPostData.put("birthdate", virtualBirthday == null ? "" : virtualBirthday);
        mapPostData.put("email", this.getFieldContent(R.id.et_augenzeugen_upload_email));
        mapPostData.put("location", this.getFieldContent(R.id.et_augenzeugen_upload_wohnort));
        mapPostData.put("place", this.getFieldContent(R.id.et_augenzeugen_upload_aufnahmeort));
        mapPostData.put("message", this.getFieldContent(R.id.et_augenzeugen_upload_nachricht));
        mapPostData.put("file", absolutePath == null ? "" : absolutePath);

        // Runs the post asynchronously with this fragment as the callback object; success is
        // handled in onFinished.
        AsyncHttpPostTask postTask = new AsyncHttpPostTask(this.getActivity(), this);
        postTask.execute(mapPostData);
    }

    private String fileExtensionResolver(FileType fileType) {
        // Maps the type to the temp file extension: AUDIO ".amr", VIDEO ".mp4", IMAGE ".jpg".
        String fileExtension = null;
        switch (fileType) {
            case AUDIO:
                fileExtension = ".amr";
                break;

            case VIDEO:
                fileExtension = ".mp4";
                break;

            case IMAGE:
                fileExtension = ".jpg";
                break;
        }
        return fileExtension;
    }

    private void initEditTextIds() {
        // initialize text fields
        edittextIds = new int[]
                { // meine Daten
                        R.id.et_augenzeugen_upload_vorname,
                        R.id.et_augenzeugen_upload_name,
                        R.id.et_augenzeugen_upload_alter,
                        // Kontaktdaten
                        R.id.et_augenzeugen_upload_aufnahmeort,
                        R.id.et_augenzeugen_upload_telefon,
                        R.id.et_augenzeugen_upload_email,
                        R.id.et_augenzeugen_upload_aufnahmeort,
                        R.id.et_augenzeugen_upload_nachricht,
                };
    }

    @Override
    public String getPostUrl() {
        // Chooses the tablet or phone upload URL from string resources.
        return this.getResources().getString(this.isTablet() ? R.string.AUGENZEUGEN_UPLOAD_TABLET_URL : R.string.AUGENZEUGEN_UPLOAD_PHONE_URL);
    }

    public void trackSubmitEvent() {
        // The first event records whether the data came from the stored profile or was typed into
        // the form.
        int gaLabelProfileUsageId = hasUserDataFromProfile ?
                R.string.ga_label_feedbackwidget_profileusage_type_profilestorage :
                R.string.ga_label_feedbackwidget_profileusage_type_form;

        GlobalTracker.gaTrackEvent(this.getActivity(), R.string.ga_category_feedbackwidget_profileusage, R.string.ga_action_feedback_send_augenzeugen, gaLabelProfileUsageId);

        // Without a file type only the profile-usage event is sent.
        if (uploadFileType == null) return;

        int gaLabelId;

        switch (uploadFileType) {
            case IMAGE:
                gaLabelId = R.string.ga_label_augenzeugen_send_type_image;
                break;
            case VIDEO:
                gaLabelId = R.string.ga_label_augenzeugen_send_type_video;
                break;
            case AUDIO:
                gaLabelId = R.string.ga_label_augenzeugen_send_type_voice;
                break;

            default:
                // Throws for any FileType constant not listed above.
                throw new RuntimeException("Not implemented: " + uploadFileType);
        }
        GlobalTracker.gaTrackEvent(this.getActivity(), R.string.ga_category_feedbackwidget_feedback, R.string.ga_action_feedback_send_augenzeugen, gaLabelId);
    }

    @Override
    public void onFinished() {
        // analytics
        trackSubmitEvent();

        // clear all text fields
        clearEditField(R.id.et_augenzeugen_upload_vorname);
        clearEditField(R.id.et_augenzeugen_upload_name);
        clearEditField(R.id.et_augenzeugen_upload_alter);
        clearEditField(R.id.et_augenzeugen_upload_wohnort);
        clearEditField(R.id.et_augenzeugen_upload_telefon);
        clearEditField(R.id.et_augenzeugen_upload_email);
        clearEditField(R.id.et_augenzeugen_upload_aufnahmeort);
        clearEditField(R.id.et_augenzeugen_upload_nachricht);

        // Hiding the keyboard can fail, for example when no view has focus. The exception is
        // caught so that navigation below still runs.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // instantiate and switch to next fragment
        getActivity().getSupportFragmentManager().popBackStack();
        IFragmentController creator = getFragmentController();
        if (creator != null) {
            AugenzeugenUploadFormFragment self = this;
            // Hides the option icon of the fragment in menuFragment through a task posted to the
            // UI thread.
            this.getActivity().runOnUiThread(() -> {
                MenuFragment menuFragment = (MenuFragment) self.getActivity().getSupportFragmentManager().findFragmentById(R.id.menuFragment);
                menuFragment.hideOptionIcon();
            });
            // Setup options
            final Fragment fragment = new AugenzeugenThankyouFragment();
            Bundle bundle = new Bundle();
            // Hands the same URI and type to the thank-you screen, which reads them with these
            // keys for its tablet preview.
            bundle.putParcelable(EXTRA_FILE_URI, fileUri);
            bundle.putSerializable(EXTRA_FILE_TYPE, uploadFileType);
            fragment.setArguments(bundle);
            // The controller creates the fragment with back-stack entry and animation; without a
            // controller there is no navigation after the pop.
            FragmentCreateOptions options = new FragmentCreateOptions();
            options.setFragment(fragment);
            options.setAddToBackStack(true);
            options.setAnimation(true);

            creator.createFragment(options);
        }
    }

    @Override
    public void onFailed() {
    }

    @Override
    public String getProgressText() {
        return "Daten werden gesendet...";
    }

    @Override
    public void updateGuiAfterConfigChange() {
    }

    @Override
    public boolean isOptionIconVisible() {
        return false;
    }

    /**
     * Enum constants are Serializable, which lets the type travel through Bundle arguments between
     * the two screens.
     */
    public enum FileType {
        IMAGE, VIDEO, AUDIO
    }
}
