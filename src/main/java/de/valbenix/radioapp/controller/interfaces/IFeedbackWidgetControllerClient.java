/*
 * Callbacks through which a FeedbackWidgetController asks its host to send the widget's HTTP POST
 * or to show the profile form.
 */
package de.valbenix.radioapp.controller.interfaces;

import de.valbenix.radioapp.controller.FeedbackWidgetController;

public interface IFeedbackWidgetControllerClient {

    void sendFeedbackWidgetHttpPost(FeedbackWidgetController feedbackWidgetController);

    void onShowProfileForm(FeedbackWidgetController feedbackWidgetController);

}
