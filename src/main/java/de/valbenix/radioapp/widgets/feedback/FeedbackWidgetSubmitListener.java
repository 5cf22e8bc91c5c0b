/*
 * Callbacks for a submit: when transmitting starts, completion with its parameters, and errors.
 */
package de.valbenix.radioapp.widgets.feedback;

import android.os.Bundle;

public interface FeedbackWidgetSubmitListener {
    void onSubmitComplete(Bundle parameters, String errorMessage);

    void onStartTransmitting();

    void onError(String errorMessage);
}
