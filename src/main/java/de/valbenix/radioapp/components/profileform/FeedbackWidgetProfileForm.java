/*
 * Builds and drives a profile form (salutation, first and last name, age, phone, email, postal
 * code and city) shown with a feedback widget. The constructor inflates the layout, marks required
 * labels from a FeedbackWidgetProfileFormConfiguration, prefills fields from a
 * ProfileConfiguration and sets a save-profile switch. While the user edits, the views hold the
 * values. flushFormValuesToData copies them into a FeedbackWidgetProfileFormData, which
 * isRequiredFieldsFilled, validate and the owner read. Clicking send runs validate, optionally
 * stores the visible fields back into a ProfileConfiguration, settles the birthdate and then calls
 * the controller's onProfileFormSubmit.
 */
package de.valbenix.radioapp.components.profileform;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.configuration.ProfileConfiguration;
import de.valbenix.radioapp.fragments.BaseFormFragment;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.TypefacedArrayAdapter;
import de.valbenix.radioapp.view.SalutationSpinner;

public class FeedbackWidgetProfileForm {

	private static final String TAG = "FeedbackWidgetProfileForm";

	private final View view;

	/**
	 * Snapshot of the form values, rewritten wholesale by flushFormValuesToData; getData returns
	 * this same instance, so the owner sees each later flush.
	 */
	private final FeedbackWidgetProfileFormData data;

	private final FeedbackWidgetProfileFormConfiguration feedbackWidgetProfileFormConfiguration;

	/**
	 * Receives onProfileFormSubmit after a successful send; send dereferences it without a check,
	 * so setController has to be called before the send button is pressed.
	 */
	private IFeedbackWidgetProfileFormController controller;

	/**
	 * Its visibility doubles as the save-profile switch state: VISIBLE means the entered values
	 * are stored on send, INVISIBLE means they are not.
	 */
	private final ImageView checkBoxSwitchImage;

	private final TextView textViewSalutation;

	private final TextView textViewFirstname;

	private final TextView textViewLastname;

	private final TextView textViewAge;

	private final TextView textViewLocation;

	private final TextView textViewPhone;

	private final TextView textViewEmail;

	private final TextView textViewPostalcode;

	private final EditText editTextFirstname;

	private final EditText editTextLastname;

	private final EditText editTextAge;

	private final EditText editTextLocation;

	private final EditText editTextPhone;

	private final EditText editTextEmail;

	private final EditText editTextPostalcode;

	// Used for comparing with the age currently in the age-edittext
	private final String ageOriginalFromProfile;

	/**
	 * Virtual birthday stored with the profile; flushFormValuesToData reuses it while the age
	 * field still equals ageOriginalFromProfile, so an unchanged age keeps its earlier birthdate.
	 */
	private final String virtualBirthdayOriginalFromProfile;

	private SalutationSpinner salutationSpinner;

	/**
	 * With a null inflater every view field stays null, and only getView, getData,
	 * isSaveProfileEnabled and the controller accessors can be used; the remaining methods
	 * dereference the views.
	 */
	public FeedbackWidgetProfileForm(final LayoutInflater inflater, final FeedbackWidgetProfileFormConfiguration feedbackWidgetProfileFormConfiguration) {

		this.feedbackWidgetProfileFormConfiguration = feedbackWidgetProfileFormConfiguration;

		this.data = new FeedbackWidgetProfileFormData();

		if (inflater != null) {

			// Inflated without a parent and hidden; initShow and done later switch it between
			// VISIBLE and GONE.
			this.view = inflater.inflate(R.layout.feedbackwidget_profile_form, null);
			this.view.setVisibility(View.GONE);

			// The switch area and its label both get a listener that flips the same switch, so
			// tapping either one toggles saving.
			view.findViewById(R.id.checkBoxSwitchArea).setOnClickListener(toggleSaveProfileSwitch());

			view.findViewById(R.id.profileSwitcherTextView).setOnClickListener(toggleSaveProfileSwitch());

			this.checkBoxSwitchImage = (ImageView) view.findViewById(R.id.checkBoxSwitchImage);

			// sendClickListener is a field initializer, which Java runs before this constructor
			// body, so it is already non-null here.
			view.findViewById(R.id.tv_profile_form_send_button).setOnClickListener(sendClickListener);

			// TVs

			this.textViewFirstname = (TextView) view.findViewById(R.id.textViewFirstname);
			this.textViewLastname = (TextView) view.findViewById(R.id.textViewLastname);
			this.textViewAge = (TextView) view.findViewById(R.id.textViewAge);
			this.textViewPostalcode = (TextView) view.findViewById(R.id.textViewPostalcode);
			this.textViewLocation = (TextView) view.findViewById(R.id.textViewLocation);
			this.textViewPhone = (TextView) view.findViewById(R.id.textViewPhone);
			this.textViewEmail = (TextView) view.findViewById(R.id.textViewEmail);
			this.textViewSalutation = (TextView) view.findViewById(R.id.textViewSalutation);

			// edit fields
			this.editTextFirstname = (EditText) view.findViewById(R.id.editTextFirstname);
			this.editTextLastname = (EditText) view.findViewById(R.id.editTextLastname);
			this.editTextAge = (EditText) view.findViewById(R.id.editTextAge);
			this.editTextPostalcode = (EditText) view.findViewById(R.id.editTextPostalcode);
			this.editTextLocation = (EditText) view.findViewById(R.id.editTextLocation);
			this.editTextPhone = (EditText) view.findViewById(R.id.editTextPhone);
			this.editTextEmail = (EditText) view.findViewById(R.id.editTextEmail);

			// Must run before the stored salutation is applied below and before
			// flushFormValuesToData, because both use salutationSpinner.
			this.initSalutationSpinner(view);

			// ----------------------------------------------------------
			// now, check whether some of these fields are required, if so,
			// extend their view text by an "*"
			if (feedbackWidgetProfileFormConfiguration != null) {

				// The asterisk is appended to whatever label text the layout provides, so a label
				// Email becomes Email*; age has no required flag and never gets one.
				if (feedbackWidgetProfileFormConfiguration.isRequireSalutation()) {
					this.textViewSalutation.setText(this.textViewSalutation.getText().toString() + "*");
				}

				if (feedbackWidgetProfileFormConfiguration.isRequireFirstname()) {
					this.textViewFirstname.setText(this.textViewFirstname.getText().toString() + "*");
				}

				if (feedbackWidgetProfileFormConfiguration.isRequireLastname()) {
					this.textViewLastname.setText(this.textViewLastname.getText().toString() + "*");
				}

				if (feedbackWidgetProfileFormConfiguration.isRequirePhone()) {
					this.textViewPhone.setText(this.textViewPhone.getText().toString() + "*");
				}

				if (feedbackWidgetProfileFormConfiguration.isRequireEmail()) {
					this.textViewEmail.setText(this.textViewEmail.getText().toString() + "*");
				}

				if (feedbackWidgetProfileFormConfiguration.isRequirePostalcode()) {
					this.textViewPostalcode.setText(this.textViewPostalcode.getText().toString() + "*");
				}

				if (feedbackWidgetProfileFormConfiguration.isRequireLocation()) {
					this.textViewLocation.setText(this.textViewLocation.getText().toString() + "*");
				}
			}
			// ----------------------------------------------------------

			// clear old values
			this.editTextFirstname.setText("");
			this.editTextLastname.setText("");
			this.editTextAge.setText("");
			this.editTextLocation.setText("");
			this.editTextPhone.setText("");
			this.editTextEmail.setText("");

			// retrieve of old profile values
			final ProfileConfiguration profileConfiguration = new ProfileConfiguration();

			this.data.setPhone(profileConfiguration.getPhone());

			// A null stored salutation leaves the spinner on its default selection.
			final String previousSalutationInProfile = profileConfiguration.getSalutation();
			if (previousSalutationInProfile != null) {
				this.salutationSpinner.setSelectionFromProfileConfiguration(previousSalutationInProfile);
			}

			if (profileConfiguration.getFirstname() != null) {
				this.editTextFirstname.setText(profileConfiguration.getFirstname());
			}

			if (profileConfiguration.getName() != null) {
				this.editTextLastname.setText(profileConfiguration.getName());
			}

			if (profileConfiguration.getPhone() != null) {
				this.editTextPhone.setText(profileConfiguration.getPhone());
			}

			if (profileConfiguration.getEmail() != null) {
				this.editTextEmail.setText(profileConfiguration.getEmail());
			}

			if (profileConfiguration.getAge() != null) {
				this.editTextAge.setText(profileConfiguration.getAge());
				this.editTextAge.setTag(profileConfiguration.getAge());
			}

			if (profileConfiguration.getPostalCode() != null) {
				this.editTextPostalcode.setText(profileConfiguration.getPostalCode());
			}

			if (profileConfiguration.getCity() != null) {
				this.editTextLocation.setText(profileConfiguration.getCity());
			}

			// The switch starts enabled when any field was prefilled from the profile or a
			// nonempty salutation was stored; a profile holding only an email turns it on, and an
			// empty profile leaves it off.
			final boolean oldProfileValuesAvailable = (!this.editTextEmail.getText().toString().isEmpty()) ||
					(!this.editTextFirstname.getText().toString().isEmpty()) || (!this.editTextLastname.getText().toString().isEmpty()) ||
					(!this.editTextPhone.getText().toString().isEmpty()) ||
					(!this.editTextLocation.getText().toString().isEmpty()) ||
					(!this.editTextPostalcode.getText().toString().isEmpty()) || (!this.editTextAge.getText().toString().isEmpty()) ||
					(previousSalutationInProfile != null && !previousSalutationInProfile.isEmpty());

			// Both are assigned before the flush below, which compares against them; a flush run
			// earlier would read null for both.
			this.ageOriginalFromProfile = profileConfiguration.getAge();
			this.virtualBirthdayOriginalFromProfile = profileConfiguration.getVirtualBirthday();

			this.setSaveProfileEnabled(oldProfileValuesAvailable);

			// Write all initial values onto the data-Object
			this.flushFormValuesToData();
		} else {

			this.view = null;
			this.virtualBirthdayOriginalFromProfile = null;
			this.ageOriginalFromProfile = null;
			this.checkBoxSwitchImage = null;
			this.textViewSalutation = null;
			this.textViewFirstname = null;
			this.textViewLastname = null;
			this.textViewAge = null;
			this.textViewLocation = null;
			this.textViewPhone = null;
			this.textViewEmail = null;
			this.textViewPostalcode = null;
			this.editTextFirstname = null;
			this.editTextLastname = null;
			this.editTextAge = null;
			this.editTextLocation = null;
			this.editTextPhone = null;
			this.editTextEmail = null;
			this.editTextPostalcode = null;
		}
	}

	/**
	 * Fills the spinner with SalutationSpinner's dropdown choices, using a Roboto-typeface adapter
	 * for the closed item and the platform's simple dropdown layout for the open list.
	 */
	private void initSalutationSpinner(final View view) {

		this.salutationSpinner = ((SalutationSpinner) view.findViewById(R.id.salutation_spinner));

		final TypefacedArrayAdapter<String> adapter = new TypefacedArrayAdapter<String>(view.getContext(),
				de.ellefen.app.android.radio.R.layout.verkehr_staucam_spinner_item,
				SalutationSpinner.getDropdownChoices(view.getContext()));
		adapter.setTypeface(FontUtil.getRobotoFont(view.getContext()));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.salutationSpinner.setAdapter(adapter);

	}

	@NonNull
	protected View.OnClickListener toggleSaveProfileSwitch() {
		return new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				FeedbackWidgetProfileForm.this.setSaveProfileEnabled(!FeedbackWidgetProfileForm.this.isSaveProfileEnabled());
			}
		};
	}

	protected boolean isSaveProfileEnabled() {

		// Returns false when the form was built without an inflater, because the image is then
		// null.
		return this.checkBoxSwitchImage != null && this.checkBoxSwitchImage.getVisibility() == View.VISIBLE;
	}

	/**
	 * INVISIBLE rather than GONE keeps the image's space in the layout, so the checkbox area does
	 * not change size when toggled.
	 */
	protected void setSaveProfileEnabled(final boolean enabled) {
		if (enabled) {
			this.checkBoxSwitchImage.setVisibility(View.VISIBLE);
		} else {
			this.checkBoxSwitchImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Checks whether all required fields have values. Does not check for valid values, just for not
	 * empty
	 * 
	 * @return true if every required field is filled
	 */
	public boolean isRequiredFieldsFilled() {

		// Saves form data to the data-Object - so it's not dependent on the
		// views at this point on...
		this.flushFormValuesToData();

		// Every required field is checked even after one fails, and no error is shown; validate is
		// the variant that marks the fields. A field counts as filled when its text is nonempty,
		// so a single space passes.
		boolean result = true;

		if (this.feedbackWidgetProfileFormConfiguration.isRequireSalutation()) {
			// Salutation is never null here because flushFormValuesToData maps a null spinner
			// value to an empty string.
			if (this.data.getSalutation().isEmpty()) {
				result = false;
			}

		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequireEmail()) {
			if (this.data.getEmail().isEmpty()) {
				result = false;
			}
		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequirePhone()) {
			if (this.data.getPhone().isEmpty()) {
				result = false;
			}
		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequireLastname()) {
			if (this.data.getLastname().isEmpty()) {
				result = false;
			}
		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequireFirstname()) {
			if (this.data.getFirstname().isEmpty()) {
				result = false;
			}
		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequirePostalcode()) {
			if (this.data.getPostalcode().isEmpty()) {
				result = false;
			}
		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequireLocation()) {
			if (this.data.getLocation().isEmpty()) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * The validation-method itself: It checks for every field for every validation rule that is
	 * required
	 * 
	 * @return true if the form is valid
	 */
	private boolean validate() {
		// result only goes from true to false, so every failing field gets its error in one pass.
		// Each failure calls requestFocus, so focus ends on the last failure in this order: email,
		// phone, location, postal code, last name, first name, salutation.
		boolean result = true;

		// Saves form data to the data-Object - so it's not dependent on the
		// views at this point on...
		this.flushFormValuesToData();

		// Clear old validation errors...
		this.clearValidationErrors();

		// Now: do validation (set errors on GUI directly)
		if (this.feedbackWidgetProfileFormConfiguration.isRequireEmail()) {
			// email is rquired
			if (this.data.getEmail().isEmpty()) {
				// The message is shown both as an error bubble and as the hint; the hint is
				// visible only while the field is empty.
				this.editTextEmail.setHint(R.string.feedbackwidget_profile_error_noemail);
				this.editTextEmail.setError(this.editTextEmail.getContext().getString(R.string.feedbackwidget_profile_error_noemail));
				this.editTextEmail.requestFocus();
				result = false;

			} else {
				// not empty, but check validity regardless from requiredness!
				if (!BaseFormFragment.isValidEmail(this.data.getEmail())) {
					this.editTextEmail.setHint(R.string.feedbackwidget_profile_error_invalidemail);
					this.editTextEmail.setError(this.editTextEmail.getContext().getString(R.string.feedbackwidget_profile_error_invalidemail));
					this.editTextEmail.requestFocus();
					result = false;
				}
			}

		} else {
			// email is not required

			// not empty, but check validity regardless from requiredness!
			if (!this.data.getEmail().isEmpty()) {
				if (!BaseFormFragment.isValidEmail(this.data.getEmail())) {
					this.editTextEmail.setHint(R.string.feedbackwidget_profile_error_invalidemail);
					this.editTextEmail.setError(this.editTextEmail.getContext().getString(R.string.feedbackwidget_profile_error_invalidemail));
					this.editTextEmail.requestFocus();
					result = false;
				}
			}
		}

		// Phone, location and postal code are only checked for emptiness; no format check is
		// applied to them.
		if (this.feedbackWidgetProfileFormConfiguration.isRequirePhone()) {
			if (this.data.getPhone().isEmpty()) {
				this.editTextPhone.setHint(R.string.feedbackwidget_profile_error_notelefonnummer);
				this.editTextPhone.setError(this.editTextPhone.getContext()
						.getString(R.string.feedbackwidget_profile_error_notelefonnummer));
				this.editTextPhone.requestFocus();
				result = false;
			}
		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequireLocation()) {
			if (this.data.getLocation().isEmpty()) {
				this.editTextLocation.setHint(R.string.feedbackwidget_profile_error_nowohnohrt);
				this.editTextLocation.setError(this.editTextFirstname.getContext().getString(
						R.string.feedbackwidget_profile_error_nowohnohrt));
				this.editTextLocation.requestFocus();
				result = false;
			}
		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequirePostalcode()) {
			if (this.data.getPostalcode().isEmpty()) {
				this.editTextPostalcode.setHint(R.string.feedbackwidget_profile_error_nopostalcode);
				this.editTextPostalcode.setError(this.editTextFirstname.getContext().getString(
						R.string.feedbackwidget_profile_error_nopostalcode));
				this.editTextPostalcode.requestFocus();
				result = false;
			}
		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequireLastname()) {
			if (this.data.getLastname().isEmpty()) {
				this.editTextLastname.setHint(R.string.feedbackwidget_profile_error_noname);
				this.editTextLastname.setError(this.editTextLastname.getContext().getString(R.string.feedbackwidget_profile_error_noname));
				this.editTextLastname.requestFocus();
				result = false;
			}
		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequireFirstname()) {
			if (this.data.getFirstname().isEmpty()) {
				this.editTextFirstname.setHint(R.string.feedbackwidget_profile_error_novorname);
				this.editTextFirstname
						.setError(this.editTextFirstname.getContext().getString(R.string.feedbackwidget_profile_error_novorname));
				this.editTextFirstname.requestFocus();
				result = false;
			}
		}

		if (this.feedbackWidgetProfileFormConfiguration.isRequireSalutation()) {
			if (this.data.getSalutation().isEmpty()) {
				// The salutation label is a plain TextView, so it is made focusable here to let
				// requestFocus bring up its error; clearValidationErrors makes it unfocusable
				// again.
				this.textViewSalutation.setHint(this.textViewSalutation.getResources().getString(
						R.string.feedbackwidget_profile_error_nosalutation));
				this.textViewSalutation.setError(this.textViewSalutation.getResources().getString(
						R.string.feedbackwidget_profile_error_nosalutation));
				this.textViewSalutation.setFocusable(true);
				this.textViewSalutation.setFocusableInTouchMode(true);
				this.textViewSalutation.requestFocus();

				result = false;
			}
		}

		return result;
	}

	/**
	 * Runs at the start of each validate so errors from an earlier attempt do not linger; age has
	 * no error state and is left alone.
	 */
	public void clearValidationErrors() {
		this.textViewSalutation.setHint(null);
		this.textViewSalutation.setError(null);
		this.textViewSalutation.setFocusable(false);
		this.textViewSalutation.setFocusableInTouchMode(false);

		this.editTextEmail.setError(null);
		this.editTextFirstname.setError(null);
		this.editTextLastname.setError(null);
		this.editTextPhone.setError(null);
		this.editTextPostalcode.setError(null);
		this.editTextLocation.setError(null);

		this.editTextEmail.setHint(null);
		this.editTextFirstname.setHint(null);
		this.editTextLastname.setHint(null);
		this.editTextPhone.setHint(null);
		this.editTextPostalcode.setHint(null);
		this.editTextLocation.setHint(null);
	}

	/**
	 * Copies the current view contents into data, turning a null spinner value into an empty
	 * string. Birthdate example: with profile age 30 and the field still 30, the stored virtual
	 * birthday is reused; with the field changed to 31, convertAgeToVirtualBirthday("31") is used.
	 * If the profile had no age, ageOriginalFromProfile is null and equals is always false, so the
	 * birthday is always derived from the current text, even an empty one.
	 */
	public void flushFormValuesToData() {

		final String profileSpinnerValue = this.salutationSpinner.getProfileConfigurationValue();
		this.data.setSalutation(profileSpinnerValue == null ? "" : profileSpinnerValue);
		this.data.setFirstname(this.editTextFirstname.getText().toString());
		this.data.setLastname(this.editTextLastname.getText().toString());
		this.data.setPhone(this.editTextPhone.getText().toString());
		this.data.setEmail(this.editTextEmail.getText().toString());
		this.data.setPostalcode(this.editTextPostalcode.getText().toString());
		this.data.setLocation(this.editTextLocation.getText().toString());
		final String currentAge = this.editTextAge.getText().toString();
		this.data.setAge(currentAge);

		if (!currentAge.equals(this.ageOriginalFromProfile)) {
			// Age is changed, so the birthdate has to be written anew
			Log.i(TAG, "Age is changed. Apply new virtual birthdate");
			this.data.setBirthdate(ProfileConfiguration.convertAgeToVirtualBirthday(currentAge));
		} else {
			// Ages are equal - so just take the old birthdate from the
			// profile
			Log.i(TAG, "Age is unchanged. Use virtual birthdate from profile");
			this.data.setBirthdate(this.virtualBirthdayOriginalFromProfile);
		}
	}

	public IFeedbackWidgetProfileFormController getController() {
		return this.controller;
	}

	public void setController(final IFeedbackWidgetProfileFormController controller) {
		this.controller = controller;
	}

	/**
	 * When validate fails nothing else happens: the fields keep their errors and the controller is
	 * not called.
	 */
	private void send() {

		if (this.validate()) {
			// Store the visible form values into the ProfileConfiguration
			// if saving the profile is enabled

			final ProfileConfiguration profileConfiguration = new ProfileConfiguration();

			if (this.isSaveProfileEnabled()) {
				Log.i(this.getClass().getSimpleName(), "Storing values to ProfileConfiguration");
				if (this.salutationSpinner.getVisibility() == View.VISIBLE) {
					profileConfiguration.setSalutation(this.salutationSpinner.getProfileConfigurationValue());
				}

				if (this.editTextEmail.getVisibility() == View.VISIBLE) {
					profileConfiguration.setEmail(this.editTextEmail.getText().toString());
				}

				if (this.editTextLastname.getVisibility() == View.VISIBLE) {
					profileConfiguration.setName(this.editTextLastname.getText().toString());
				}

				if (this.editTextAge.getVisibility() == View.VISIBLE) {
					profileConfiguration.setAge(this.editTextAge.getText().toString());
				}

				if (this.editTextFirstname.getVisibility() == View.VISIBLE) {
					profileConfiguration.setFirstname(this.editTextFirstname.getText().toString());
				}

				if (this.editTextPhone.getVisibility() == View.VISIBLE) {
					profileConfiguration.setPhone(this.editTextPhone.getText().toString());
				}

				if (this.editTextPostalcode.getVisibility() == View.VISIBLE) {
					profileConfiguration.setPostalCode(this.editTextPostalcode.getText().toString());
				}

				if (this.editTextLocation.getVisibility() == View.VISIBLE) {
					profileConfiguration.setCity(this.editTextLocation.getText().toString());
				}

				// Persist the profile
				profileConfiguration.store();

				// Take the virtual birthdate of the stored profile for the
				// form data
				this.data.setBirthdate(profileConfiguration.getVirtualBirthday());
			} else {
				Log.i(this.getClass().getSimpleName(), "NOT storing values to ProfileConfiguration");
				// Then we simply recreate a new birthdate from the current age
				this.data.setBirthdate(ProfileConfiguration.convertAgeToVirtualBirthday(this.data.getAge()));
			}

			// initiate sending the form by notifying the controller to send the
			// actual data...
			this.controller.onProfileFormSubmit();
		}
	}

	private final View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View clickedView) {
			FeedbackWidgetProfileForm.this.send();

		}
	};

	public View getView() {
		return this.view;
	}

	public void initShow() {
		// Only makes the view visible; prefilled values, the switch state and any validation
		// errors stay as they were.
		this.view.setVisibility(View.VISIBLE);

	}

	public void done() {
		this.view.setVisibility(View.GONE);
	}

	/**
	 * Returns the live data object, which only flushFormValuesToData refreshes; callers that need
	 * the current input should flush, or call isRequiredFieldsFilled, first.
	 */
	public FeedbackWidgetProfileFormData getData() {
		return this.data;
	}

}
