/*
 * Callbacks for a task that loads typed data in the background and then updates the GUI with the
 * result.
 */
package de.valbenix.radioapp.network;

public interface IAsyncDownloadTaskCallbacks<TParams, TResult> extends IAsyncTaskCallbacks {

    TResult loadDataInBackground(final boolean loadOnline, final TParams... params);

    void updateGuiForData(final TResult result);
}
