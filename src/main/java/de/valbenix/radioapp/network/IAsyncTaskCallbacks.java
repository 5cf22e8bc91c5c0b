/*
 * Base callbacks extended by every task interface here: a deprecated progress text and a failure
 * notification.
 */
package de.valbenix.radioapp.network;

public interface IAsyncTaskCallbacks {
    @Deprecated
    String getProgressText();

    void onFailed();
}
