/*
 * Callbacks for a post task that supplies its target URL and is told when it finishes.
 */
package de.valbenix.radioapp.network;

public interface IAsyncHttpPostTaskCallbacks extends IAsyncTaskCallbacks {
    String getPostUrl();

    void onFinished();
}
