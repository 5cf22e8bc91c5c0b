/*
 * Handles a feedback submit, reporting progress through the given listener.
 */
package de.valbenix.radioapp.widgets.feedback;

import android.os.Bundle;

public interface IFeedbackWidgetController {
    void onSubmit(Bundle parameters, FeedbackWidgetSubmitListener longCallBack);
}
