/*
 * Sends one map of form fields as a multipart POST through the static client on a background
 * thread, while a non-cancelable progress dialog covers the UI. The callback supplies the progress
 * text and the target URL. A non-null response leads to onFinished. A null response leads to
 * onFailed, plus an alert dialog if the device is offline at that moment. The client is a static
 * field read in doInBackground, so it has to be assigned before any task runs.
 */
package de.valbenix.radioapp.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.network.client.ValbeNixClient;
import de.valbenix.radioapp.util.NetworkUtil;

import java.util.Map;

import okhttp3.Response;

public class AsyncHttpPostTask extends
        AsyncTask<Map<String, String>, Void, Response> {
    private static final String TAG = "AsyncHttpPostTask";
    private IAsyncHttpPostTaskCallbacks callbackObject;
    /**
     * Created in the constructor and shown in onPreExecute with the callback's text.
     */
    private ProgressDialog dialog;
    public static final String FILE_VALUE_NAME = "file";
    /**
     * Holds the activity strongly for the task's whole lifetime. The activity is used for both the
     * progress dialog and the alert.
     */
    private Context context;

    public static ValbeNixClient client;

    public AsyncHttpPostTask(Activity context,
            IAsyncHttpPostTaskCallbacks callbackObject) {
        setContext(context);
        setCallbackObject(callbackObject);
        dialog = new ProgressDialog(getContext());
    }

    protected Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(callbackObject.getProgressText());
        dialog.setCancelable(false);
        dialog.show();
    }

    public IAsyncHttpPostTaskCallbacks getCallbackObject() {
        return callbackObject;
    }

    private void setCallbackObject(IAsyncHttpPostTaskCallbacks callbackObject) {
        this.callbackObject = callbackObject;
    }

    @Override
    protected Response doInBackground(Map<String, String>... params) {

        String url = callbackObject.getPostUrl();
        // Needs a connection, a URL that is not blank, and exactly one map. For example,
        // execute(a, b) with two maps sends nothing and returns null, which ends in onFailed.
        if (isOnline(getContext()) && !url.trim().isEmpty() && params.length == 1) {
            return client.multipartPostRequest(url,params[0]);

        }
        return null;

    }

    @Override
    protected void onPostExecute(Response result) {
        // Any exception thrown while dismissing is caught and ignored, so the callbacks below
        // still run.
        if (dialog.isShowing())
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        // Only null is tested, so any returned response counts as finished whatever its HTTP
        // status.
        if (result!= null) {
            callbackObject.onFinished();

        } else {
            callbackObject.onFailed();
            // Connectivity is checked again after the request, and the alert appears only when the
            // device is offline now. Other failures produce just onFailed.
            if (!isOnline(getContext())) {

                AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog_Alert).create();
                dialog.setTitle("Fehler bei der Daten\u00fcbertragung");
                dialog.setMessage("Die Daten konnten nicht an an unsere Server \u00fcbermittelt werden, da keine Verbindung zum mobilen Datennetzwerk besteht.");
                // The neutral OK button only closes the alert.
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                dialog.show();

            }

        }
        super.onPostExecute(result);
    }

    public boolean isOnline(Context ctx) {

        return NetworkUtil.isConnectedOrConnecting(ctx) ;
    }


}
