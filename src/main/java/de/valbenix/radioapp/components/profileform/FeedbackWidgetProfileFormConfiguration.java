/*
 * Holds one flag per profile field telling FeedbackWidgetProfileForm which fields must be filled.
 * The form appends an asterisk to those labels and checks them in isRequiredFieldsFilled and
 * validate. The static factories return preset instances; every flag defaults to false, so a plain
 * new instance requires nothing.
 */
package de.valbenix.radioapp.components.profileform;

/**
 * Configures which profile fields the user is required to fill in.
 */
public class FeedbackWidgetProfileFormConfiguration {

	/**
	 * Like every flag here it starts false; the form only reads these flags and never changes
	 * them.
	 */
	private boolean requireSalutation;

	private boolean requireFirstname;

	private boolean requireLastname;

	private boolean requirePhone;

	private boolean requireEmail;

	private boolean requirePostalcode;

	private boolean requireLocation;

	/**
	 * All three factories set the same six flags and leave phone not required, so phone is only
	 * required if setRequirePhone(true) is called on the returned object.
	 */
	public static FeedbackWidgetProfileFormConfiguration constructBlitzerPageConfiguration() {
		final FeedbackWidgetProfileFormConfiguration result = new FeedbackWidgetProfileFormConfiguration();
		result.setRequireSalutation(true);
		result.setRequireFirstname(true);
		result.setRequireLastname(true);
		result.setRequireEmail(true);
		result.setRequirePostalcode(true);
		result.setRequireLocation(true);

		return result;
	}

	public static FeedbackWidgetProfileFormConfiguration constructFeedbackPageConfiguration() {
		final FeedbackWidgetProfileFormConfiguration result = new FeedbackWidgetProfileFormConfiguration();
		result.setRequireSalutation(true);
		result.setRequireFirstname(true);
		result.setRequireLastname(true);
		result.setRequireEmail(true);
		result.setRequirePostalcode(true);
		result.setRequireLocation(true);

		return result;
	}

	public static FeedbackWidgetProfileFormConfiguration constructHitWuenschenConfiguration() {
		final FeedbackWidgetProfileFormConfiguration result = new FeedbackWidgetProfileFormConfiguration();

		result.setRequireSalutation(true);
		result.setRequireFirstname(true);
		result.setRequireLastname(true);
		result.setRequireEmail(true);
		result.setRequirePostalcode(true);
		result.setRequireLocation(true);

		return result;
	}

	public boolean isRequireSalutation() {
		return this.requireSalutation;
	}

	public void setRequireSalutation(boolean requireSalutation) {
		this.requireSalutation = requireSalutation;
	}

	public boolean isRequireFirstname() {
		return this.requireFirstname;
	}

	public void setRequireFirstname(boolean requireFirstname) {
		this.requireFirstname = requireFirstname;
	}

	public boolean isRequireLastname() {
		return this.requireLastname;
	}

	public void setRequireLastname(boolean requireLastname) {
		this.requireLastname = requireLastname;
	}

	/**
	 * Read by the form for the phone asterisk, the emptiness check in isRequiredFieldsFilled and
	 * the phone error in validate.
	 */
	public boolean isRequirePhone() {
		return this.requirePhone;
	}

	public void setRequirePhone(boolean requirePhone) {
		this.requirePhone = requirePhone;
	}

	public boolean isRequireEmail() {
		return this.requireEmail;
	}

	public void setRequireEmail(boolean requireEmail) {
		this.requireEmail = requireEmail;
	}

	public boolean isRequireLocation() {
		return this.requireLocation;
	}

	public boolean isRequirePostalcode() {
		return this.requirePostalcode;
	}

	public void setRequirePostalcode(boolean requirePostalcode) {
		this.requirePostalcode = requirePostalcode;
	}

	public void setRequireLocation(boolean requireLocation) {
		this.requireLocation = requireLocation;
	}

}
