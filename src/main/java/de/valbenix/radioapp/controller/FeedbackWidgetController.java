/*
 * Connects a feedback widget's submission to the profile form and to the client that sends the
 * HTTP post. onSubmit stores the bundle and listener and reads the submit type. For text or voice
 * it either submits at once when the stored profile has its required fields, or shows the profile
 * form and waits for onProfileFormSubmit. Both routes reach startDataSubmit, which tells the
 * listener and asks the client to post. The client then reports back through
 * notifyHttpSubmitComplete or notifyHttpSubmitError. trackSubmitEvent sends two analytics events
 * built from the recorded profile source and data type.
 */
package de.valbenix.radioapp.controller;

import android.app.Activity;
import android.os.Bundle;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.components.profileform.FeedbackWidgetProfileForm;
import de.valbenix.radioapp.components.profileform.IFeedbackWidgetProfileFormController;
import de.valbenix.radioapp.controller.interfaces.IFeedbackWidgetControllerClient;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.widgets.feedback.FeedbackWidgetSubmitListener;
import de.valbenix.radioapp.widgets.feedback.IFeedbackWidgetController;

public class FeedbackWidgetController implements IFeedbackWidgetController, IFeedbackWidgetProfileFormController {

    private final Activity activity;
    private final IFeedbackWidgetControllerClient feedbackWidgetControllerClient;
    private final FeedbackWidgetProfileForm feedbackWidgetProfileForm;

    private FeedbackWidgetSubmitListener feedbackWidgetSubmitListener;
    private Bundle feedbackWidgetBundle;
    /**
     * Stays null unless onSubmit saw a supported submit type.
     */
    private FeedbackWidgetDataType feedbackWidgetDataType;
    /**
     * is TRUE when profile data was used from UserInput at form
     * is FALSE when profile data was used from storage
     */
    private boolean feedbackWidgetProfileFromFromInput;


    public FeedbackWidgetController(Activity activity, IFeedbackWidgetControllerClient feedbackWidgetControllerClient, FeedbackWidgetProfileForm feedbackWidgetProfileForm) {
        this.activity = activity;
        this.feedbackWidgetControllerClient = feedbackWidgetControllerClient;
        this.feedbackWidgetProfileForm = feedbackWidgetProfileForm;
    }

    public FeedbackWidgetSubmitListener getFeedbackWidgetSubmitListener() {
        return feedbackWidgetSubmitListener;
    }

    public Bundle getFeedbackWidgetBundle() {
        return feedbackWidgetBundle;
    }

    public FeedbackWidgetDataType getFeedbackWidgetDataType() {
        return feedbackWidgetDataType;
    }

    public FeedbackWidgetProfileForm getFeedbackWidgetProfileForm() {
        return feedbackWidgetProfileForm;
    }

    public boolean isFeedbackWidgetProfileFromFromInput() {
        return feedbackWidgetProfileFromFromInput;
    }

    @Override
    public void onSubmit(Bundle bundle, FeedbackWidgetSubmitListener submitListener) {
        // store for working with it
        this.feedbackWidgetSubmitListener = submitListener;
        this.feedbackWidgetBundle = bundle;
        // Reset on each submission so that an unsupported submission does not keep the previous
        // type.
        this.feedbackWidgetDataType = null;

        // With a null bundle the listener is still stored, but nothing is sent and the listener
        // gets no callback.
        if (bundle == null) {
            Log.e("Feeback", "NO BUNDLE ERROR");
            return;
        }
		final int DEFAULT_SUBMIT_TYPE = 0;
		final int SUBMIT_TYPE_TEXT = 1;
		final int SUBMIT_TYPE_VOICE = 2;

        // A missing key gives the Bundle default 0, which is the unsupported default type.
        int submitType = bundle.getInt("feedback_type");
        String feedbackData = bundle.getString("feedback_data");
        boolean supportedSubmitType = false;
        switch (submitType) {
            // Type 0 and any unlisted value leave supportedSubmitType false, so onSubmit ends
            // silently. For example, feedback_type 3 matches no case and nothing is submitted.
            case DEFAULT_SUBMIT_TYPE:
                break;
            case SUBMIT_TYPE_TEXT:
                supportedSubmitType = true;
                Log.i("Feeback", "SUBMIT_TYPE_TEXT: " + feedbackData);
                feedbackWidgetDataType = FeedbackWidgetDataType.TEXT;
                break;
            case SUBMIT_TYPE_VOICE:
                supportedSubmitType = true;
                Log.i("Feeback", "SUBMIT_TYPE_VOICE: " + feedbackData);
                feedbackWidgetDataType = FeedbackWidgetDataType.VOICE;
                break;
        }

        if (supportedSubmitType) {
            // Filled required fields mean the stored profile is used without showing the form.
            if (feedbackWidgetProfileForm.isRequiredFieldsFilled()) {
                // use data from storage
                feedbackWidgetProfileFromFromInput = false;

                startDataSubmit();
            } else {
                // use data from user input at profile-form
                feedbackWidgetProfileFromFromInput = true;

                // first initialize/show profile form with fresh data
                feedbackWidgetProfileForm.initShow();

                // show the form
                feedbackWidgetControllerClient.onShowProfileForm(this);
            }
        }
    }

    public void notifyHttpSubmitComplete(String responseText) {
        // Depends on a prior onSubmit having stored a non-null listener and bundle.
        getFeedbackWidgetSubmitListener().onSubmitComplete(getFeedbackWidgetBundle(), responseText);
    }

    public void notifyHttpSubmitError() {
        getFeedbackWidgetSubmitListener().onError("SUBMIT ERROR");
    }

    //
    // implementing IFeedbackWidgetProfileFormController
    //
    @Override
    public Activity getActitity() {
        return activity;
    }

    @Override
    public boolean onProfileFormSubmit() {
        Log.i("Feeback", "onProfileFormSubmit ");
        // The form is finished before sending, and true is returned once the submit has been
        // started.
        feedbackWidgetProfileForm.done();
        startDataSubmit();
        return true;
    }

    private void startDataSubmit() {
        // The listener hears that transmission starts before the client is asked to post.
        feedbackWidgetSubmitListener.onStartTransmitting();
        feedbackWidgetControllerClient.sendFeedbackWidgetHttpPost(this);
    }

    public void trackSubmitEvent(int actionDetailStringResId) {

        int profileUsageLabelResId;
        // The label records whether the profile came from the form or from storage.
        if (isFeedbackWidgetProfileFromFromInput()){
            profileUsageLabelResId = R.string.ga_label_feedbackwidget_profileusage_type_form;
        } else {
            profileUsageLabelResId = R.string.ga_label_feedbackwidget_profileusage_type_profilestorage;
        }
        GlobalTracker.gaTrackEvent(
                getActitity(),
                R.string.ga_category_feedbackwidget_profileusage,
                actionDetailStringResId,
                profileUsageLabelResId);


        int feedbackUsageLabelResId;

        // Requires a data type recorded by onSubmit; switching on a null enum throws
        // NullPointerException.
        switch (getFeedbackWidgetDataType()){
            case TEXT: feedbackUsageLabelResId = R.string.ga_label_feedbackwidget_send_type_text;break;
            case VOICE: feedbackUsageLabelResId = R.string.ga_label_feedbackwidget_send_type_voice;break;
            // Reached only if the enum has a constant that this switch does not handle.
            default:throw new RuntimeException("Unknown feedbackWidgetDataType:" + getFeedbackWidgetDataType());
        }
        GlobalTracker.gaTrackEvent(
                getActitity(),
                R.string.ga_category_feedbackwidget_feedback,
                actionDetailStringResId,
                feedbackUsageLabelResId);
    }
}
