/*
 * Runs a loading job on an AsyncTask background thread and sends the result to a callback object.
 * loadDataInBackground receives whether the device is online. A non-null result then goes to
 * updateGuiForData, and a null result triggers onFailed. The Context is held through a
 * WeakReference. If it has already been cleared before the background step, loading is skipped and
 * onFailed follows. After delivery, if the device is offline, a no-connection dialog may be shown.
 * The dialog is throttled through a static timestamp shared by all instances.
 */
package de.valbenix.radioapp.network;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import de.valbenix.radioapp.util.NetworkUtil;
import de.valbenix.radioapp.view.dialog.NoConnectionDialog;

import java.lang.ref.WeakReference;

public class AsyncDownloadTask<TParams, TProgress, TResult> extends
        AsyncTask<TParams, TProgress, TResult> {
    /**
     * Shared by all tasks in the process. A value of 0 means no alert has been shown yet.
     */
    private static long tsLastAlert = 0l;
    private IAsyncDownloadTaskCallbacks<TParams, TResult> callbackObject;
    private WeakReference<Context> context;
    /**
     * Defaults to true. Setting it to false hides the dialog but still advances the throttle
     * timestamp.
     */
    private boolean showDialog = true;

    public AsyncDownloadTask(Context context,
            IAsyncDownloadTaskCallbacks<TParams, TResult> callbackObject) {
        this.context = new WeakReference<>(context);
        setCallbackObject(callbackObject);
    }

    protected Context getContext() {
        return context.get();
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected TResult doInBackground(TParams... param) {
        Context ctx = context.get();
        if (ctx == null)
            return null;
        // Connectivity is checked on the background thread, and the callback decides how to load
        // when offline.
        return callbackObject.loadDataInBackground(isOnline(ctx), param);
    }

    @Override
    protected void onPostExecute(TResult result) {
        super.onPostExecute(result);

        // Null covers both a failed load and a cleared context.
        if (result != null) {
            callbackObject.updateGuiForData(result);
        } else {
            callbackObject.onFailed();
        }
        Context ctx = context.get();
        if (ctx != null && !isOnline(ctx)) {
            long time = System.currentTimeMillis();
            // show the no-connection dialog at most once every 5 seconds
            if (0 == tsLastAlert || tsLastAlert < time - 5000) {
                // Worked example: an alert at 10000 ms blocks another one at 14000, because 10000
                // < 9000 is false. At 15001, a new alert is allowed.
                tsLastAlert = time;
                if (ctx != null) {
                    try {
                        if (showDialog) {
                            // The dialog is shown through the support fragment manager, so only a
                            // FragmentActivity context gets one.
                            if (ctx instanceof FragmentActivity) {
                                NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
                                noConnectionDialog.show(((FragmentActivity) ctx).getSupportFragmentManager(),
                                        "no connection dialog");
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }

        }
    }

    public IAsyncDownloadTaskCallbacks<TParams, TResult> getCallbackObject() {
        return callbackObject;
    }

    private void setCallbackObject(IAsyncDownloadTaskCallbacks<TParams, TResult> callbackObject) {
        this.callbackObject = callbackObject;
    }

    /**
     * A null context counts as offline.
     */
    public boolean isOnline(Context ctx) {

        if (ctx != null && NetworkUtil.isConnectedOrConnecting(ctx))
            return true;
        else
            return false;
    }

}
