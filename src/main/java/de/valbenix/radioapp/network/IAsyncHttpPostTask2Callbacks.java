/*
 * Callbacks for a post task that adds finished and cancelled notifications to the shared failure
 * callback.
 */
package de.valbenix.radioapp.network;

public interface IAsyncHttpPostTask2Callbacks extends IAsyncTaskCallbacks {
    void onFinished();

    void onCancelled();
}
