package de.valbenix.radioapp.components.profileform;

import android.app.Activity;

/**
 * Implemented by the owner of a FeedbackWidgetProfileForm; notified when the form is submitted.
 */
public interface IFeedbackWidgetProfileFormController {

	/**
	 * Called when the form was validated and submitted.
	 * 
	 * @return whether sending the request was initialized
	 */
	public boolean onProfileFormSubmit();

	/**
	 * @return the activity of the controller
	 */
	public Activity getActitity();
}
