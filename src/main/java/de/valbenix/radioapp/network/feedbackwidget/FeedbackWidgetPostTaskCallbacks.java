/*
 * Base class for the feedback post task callbacks. It fixes the progress text to a string resource
 * and leaves the other callback methods to subclasses.
 */
package de.valbenix.radioapp.network.feedbackwidget;

import android.content.res.Resources;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.network.IAsyncHttpPostTask2Callbacks;

public abstract class FeedbackWidgetPostTaskCallbacks implements IAsyncHttpPostTask2Callbacks
{
    private final Resources resources;

    public FeedbackWidgetPostTaskCallbacks(Resources resources)
    {
        this.resources = resources;
    }

    @Override
    public final String getProgressText()
    {
        // With no Resources given, this returns null instead of a text. Being final, subclasses
        // cannot change the text.
        return resources == null ? null : resources.getString(R.string.feedbackwidget_send_progress_text);
    }
}
