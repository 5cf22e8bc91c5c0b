/*
 * Builds and runs a profile form with a salutation spinner and seven text fields that is loaded
 * from and saved to a ProfileConfiguration. onCreateView inflates the layout, records the field
 * ids and calls initGui. initGui wires the send and delete buttons, fills the spinner, restores
 * stored values, loads a banner and starts the content animation; onFinishedContentAnimation then
 * updates the banner's visibility. Send validates every field and stores the values only if all
 * checks pass. Delete asks for confirmation, then clears the form and stores the emptied values.
 * The breadcrumb is set in onCreate and again in onStart.
 */
package de.valbenix.radioapp.fragments.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.configuration.ProfileConfiguration;
import de.valbenix.radioapp.fragments.BaseFormFragment;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.TypefacedArrayAdapter;
import de.valbenix.radioapp.view.SalutationSpinner;

/**
 * Profile Fragment
 *
 */
public class ProfileFragment extends BaseFormFragment {

    private static final String LOG_TAG = "ProfileFragment";

    /**
     * Set in onAttach and cleared in onDetach and onDestroy; initGui passes it to the banner,
     * which works because onCreateView only runs after onAttach.
     */
    public Activity m_activity;
    private ScrollView scrollView;
    /**
     * Root of the inflated layout; onFinishedContentAnimation reads it only after checking
     * isAdded, because onDestroy sets it to null.
     */
    View view;
    private View formView;
    private LayoutInflater inflater;
    private SalutationSpinner salutationSpinner;
    /**
     * Resolved lazily the first time updateBreadCrumb runs and reset in onDestroy, so one lookup
     * serves both the onCreate call and later onStart calls.
     */
    private String breadcrumbText;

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

        // Cleared on pause; onCreateView builds the array again whenever the view is recreated.
        this.edittextIds = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes without another onCreate/onDestroy
        // pass, so this initial breadcrumb call runs once per instance.
        this.setRetainInstance(true);

        updateBreadCrumb(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Passing false rebuilds the breadcrumb on each start without showing it again; only the
        // call from onCreate shows it.
        updateBreadCrumb(false);

        // preload back navigation ad
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_profile);
    }

    private void updateBreadCrumb(boolean initial) {
        if (breadcrumbText == null) {
            breadcrumbText = getResources().getString(R.string.profile_breadcrumb);
        }
        // The cast throws ClassCastException if the host activity is not a MainActivity; a null
        // menu skips the breadcrumb update.
        MenuFragment menu = ((MainActivity) getActivity()).getMenu();
        if (menu != null) {
            // Clearing first keeps the breadcrumb at this single entry, so repeated onStart calls
            // do not stack duplicates.
            menu.clearBreadCrumb();
            menu.addItemToBreadCrumb(breadcrumbText);
            if (initial) {
                menu.showBreadCrumb();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.view = null;
        this.inflater = null;
        this.m_activity = null;
        breadcrumbText = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.layout_profile_feedback);
        formView = view.findViewById(R.id.template_profile_form);

        this.inflater = inflater;

        // Order here is vorname, name, alter, postalcode, wohnort, email, telefon; the same seven
        // ids are read in storeFormValues and written in restoreFormValues.
        this.edittextIds = new int[]{  R.id.editText_profile_vorname, R.id.editText_profile_name,
        R.id.editText_profile_alter, R.id.editText_profile_postalcode, R.id.editText_profile_wohnort,
        R.id.editText_profile_email, R.id.editText_profile_telefon };

        // initGui reads view and the field ids, so both must be assigned before this call.
        initGui();

        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_profile);

        // The same screen resource is reported to both trackers.
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_profile);
        return view;
    }



    private void initGui() {
        // The root stays invisible while it is being built; startContentAnimation at the end of
        // this method runs on this view.
        this.view.setVisibility(View.INVISIBLE);
        LinearLayout contentfieldLayout = (LinearLayout) this.view.findViewById(R.id.layout_profile_container);

        /**
         * Set-up Click Listeners
         */

        //SEND
        connectClickListener(view.findViewById(R.id.tv_profile_form_send_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The non-short-circuit |= evaluates every check even after one fails, so each
                // invalid field is handled in one pass; with || the later checks would be skipped.
                // Example: an empty phone field and an empty name field both get their checks run.
                boolean validationError = false;

                validationError |= !checkObligatoryField(R.id.editText_profile_telefon, R.string.profile_error_notelefonnummer);
                validationError |= !validateEmail(R.id.editText_profile_email, R.string.profile_error_invalidemail, R.string.profile_error_noemail);

                validationError |= !checkObligatoryField(R.id.editText_profile_postalcode, R.string.profile_error_no_postalcode);
                validationError |= !checkObligatoryField(R.id.editText_profile_wohnort, R.string.profile_error_nowohnohrt);

                validationError |= !checkObligatoryField(R.id.editText_profile_name, R.string.profile_error_noname);
                validationError |= !checkObligatoryField(R.id.editText_profile_vorname, R.string.profile_error_novorname);

                String salutation = salutationSpinner.getProfileConfigurationValue();
                TextView spinnerLabel = (TextView) view.findViewById(R.id.textViewSalutation);
                // A null value from the spinner means no salutation is chosen. The label is made
                // focusable so requestFocus can move to it and show its error; the else branch
                // undoes this once a choice exists.
                if(salutation == null) {
                    spinnerLabel.setHint(getResources().getString(R.string.feedback_error_nosalutation));
                    spinnerLabel.setError(getResources().getString(R.string.feedback_error_nosalutation));
                    spinnerLabel.setFocusable(true);
                    spinnerLabel.setFocusableInTouchMode(true);
                    spinnerLabel.requestFocus();
                    validationError = true;
                } else {
                    spinnerLabel.setHint(null);
                    spinnerLabel.setError(null);
                    spinnerLabel.setFocusable(false);
                    spinnerLabel.setFocusableInTouchMode(false);
                }

                Log.i(LOG_TAG, "validationError = " + validationError);

                // Values are stored and the save event is tracked only when every field check and
                // the salutation check passed.
                if( !validationError ) {
                    hideKeyboard();
                    Log.i(LOG_TAG, "Store Form Values");
                    storeFormValues(true);
                    GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_settings, R.string.ga_action_profile, R.string.ga_label_profile_save);
                }

            }
        });

        //DELETE
        connectClickListener(view.findViewById(R.id.tv_profile_form_delete_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both dialog buttons and tells them apart by the which
                // argument.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                hideKeyboard();
                                Log.i(LOG_TAG, "Reset Form Values");
                                // Order matters: the fields are cleared and the spinner unselected
                                // before storeFormValues reads them, so the emptied values are
                                // what gets stored.
                                resetEditFields();
                                salutationSpinner.setUnselected();
                                // false only selects the deleted toast instead of the saved one.
                                storeFormValues(false);
                                GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_settings, R.string.ga_action_profile, R.string.ga_label_profile_delete);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                Log.i(LOG_TAG, "Reset Cancelled");
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog_Alert) ;
                builder.setMessage(getString(R.string.profile_dialog_delete_message))
                        .setPositiveButton(getString(R.string.profile_dialog_delete_yes_button), dialogClickListener)
                        .setNegativeButton(getString(R.string.profile_dialog_delete_no_button), dialogClickListener)
                        .show();
            }
        });



        // Requests a new layout pass for the container after the listeners are attached.
        contentfieldLayout.requestLayout();
        // The spinner must get its adapter before restoreFormValues sets its selection from the
        // stored salutation.
        referenceEditTextFields(view);
        initSalutationSpinner(view);
        restoreFormValues(view);

        BannerFrameView bannerFrameView = (BannerFrameView) view.findViewById(R.id.banner_frame_view1);
        // The banner is optional in the layout, so a missing view skips ad loading.
        if (bannerFrameView != null) {
            bannerFrameView.setAdvertisementCategory(R.string.ad_profile);
            bannerFrameView.load(m_activity, false);
        }

        startContentAnimation(view, null);
    }

    @Override
    protected void onFinishedContentAnimation() {
        super.onFinishedContentAnimation();
        // The animation can end after the fragment has been removed; returning here avoids
        // touching the view and activity in that state.
        if (!isAdded()) {
            return;
        }

        BannerFrameView bannerFrameView = (BannerFrameView) view.findViewById(R.id.banner_frame_view1);
        if (bannerFrameView != null) {
            bannerFrameView.updateAutomaticVisibility(true);
        }
    }

    private void initSalutationSpinner(View view) {
        salutationSpinner = (SalutationSpinner) view.findViewById(R.id.salutation_spinner);

        // Items come from SalutationSpinner's dropdown choices, shown in the Roboto font set on
        // the next line.
        TypefacedArrayAdapter< String > anredeTypeArrayAdapter = new TypefacedArrayAdapter< String >(getActivity(),
                R.layout.verkehr_staucam_spinner_item, SalutationSpinner.getDropdownChoices(view.getContext()));

        anredeTypeArrayAdapter.setTypeface(FontUtil.getRobotoFont(view.getContext()));
        anredeTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        salutationSpinner.setAdapter(anredeTypeArrayAdapter);
    }

    /**
     * Reads the seven fields and the spinner value into a new ProfileConfiguration and calls
     * store. savePressed only picks the toast text, even though the log line calls it initialized.
     */
    protected void storeFormValues(boolean savePressed){
        Log.i(LOG_TAG, "Store Form Values (initialized=" + savePressed + ")");

        String firstname = getFieldContent(R.id.editText_profile_vorname);
        String name = getFieldContent(R.id.editText_profile_name);
        String age = getFieldContent(R.id.editText_profile_alter);
        String postalCode = getFieldContent(R.id.editText_profile_postalcode);
        String wohnort = getFieldContent(R.id.editText_profile_wohnort);
        String email = getFieldContent(R.id.editText_profile_email);
        String telefon = getFieldContent(R.id.editText_profile_telefon);

        // A fresh configuration is filled and stored on every call, so all eight values are
        // written together, including empty ones after a delete.
        ProfileConfiguration configuration = new ProfileConfiguration();
        configuration.setSalutation(salutationSpinner.getProfileConfigurationValue());
        configuration.setFirstname(firstname);
        configuration.setName(name);
        configuration.setAge(age);
        configuration.setPostalCode(postalCode);
        configuration.setCity(wohnort);
        configuration.setEmail(email);
        configuration.setPhone(telefon);
        configuration.store();

        if(savePressed) {
            Toast.makeText( getActivity(), this.getString(R.string.profile_saved), Toast.LENGTH_LONG ).show();
        } else {
            Toast.makeText( getActivity(), this.getString(R.string.profile_deleted), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Fills the spinner and the fields of the given view from a new ProfileConfiguration;
     * isInitialized only changes the log message, and the values are applied in either case.
     */
    protected void restoreFormValues(View v){
        ProfileConfiguration configuration = new ProfileConfiguration();
        salutationSpinner.setSelectionFromProfileConfiguration(configuration.getSalutation());
        setFieldContent(v, R.id.editText_profile_vorname, configuration.getFirstname());
        setFieldContent(v, R.id.editText_profile_name, configuration.getName());
        setFieldContent(v, R.id.editText_profile_alter, configuration.getAge());
        setFieldContent(v, R.id.editText_profile_postalcode, configuration.getPostalCode());
        setFieldContent(v, R.id.editText_profile_wohnort, configuration.getCity());
        setFieldContent(v, R.id.editText_profile_email, configuration.getEmail());
        setFieldContent(v, R.id.editText_profile_telefon, configuration.getPhone());

        if(configuration.isInitialized())
            Log.i(LOG_TAG, "Restore Form Values");
        else
            Log.i(LOG_TAG, "Form Values Not Yet initialized");

    }

    /**
     * Looks the id up in the given view. A missing id makes the call fail with
     * NullPointerException, and a view that is not an EditText fails the cast.
     */
    protected void setFieldContent(View view, int editTextId, String content){
        ((EditText)view.findViewById(editTextId)).setText(content);
    }

}
