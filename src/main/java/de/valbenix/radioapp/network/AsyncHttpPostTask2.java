/*
 * Posts one map of form fields as a multipart request to postUrl on a background thread, using the
 * static client. The progress dialog is built in the constructor with the callback's text, but it
 * is shown only if setShowProgressDialog(true) was called before execute. A non-null response with
 * a successful status leads to onFinished, and anything else leads to onFailed. Cancelling the
 * task leads to onCancelled instead. setPostUrl has to be called before execute, because
 * doInBackground reads postUrl without a default.
 */
package de.valbenix.radioapp.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import de.valbenix.radioapp.network.client.ValbeNixClient;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkUtil;

import java.util.Map;

import okhttp3.Response;

public class AsyncHttpPostTask2 extends
        AsyncTask<Map<String, String>, Void, Response> {
    private static final String TAG = "AsyncHttpPostTask2";
    private IAsyncHttpPostTask2Callbacks callbackObject;
    public static final String FILE_VALUE_NAME = "file";
    private Context context;
    private String postUrl;
    /**
     * Defaults to false, so no dialog appears unless it is requested.
     */
    private boolean showProgressDialog;

    public static ValbeNixClient client;
    private ProgressDialog dialog;

    public AsyncHttpPostTask2(Activity context,
            IAsyncHttpPostTask2Callbacks callbackObject) {
        setContext(context);
        setCallbackObject(callbackObject);
        dialog = new ProgressDialog(getContext());
        // The progress text is read once here, so later changes in the callback are not reflected.
        dialog.setMessage(callbackObject.getProgressText());
        dialog.setCancelable(false);
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    protected Activity getContext() {
        // The cast holds because the constructor only accepts an Activity.
        return (Activity) context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        if( isShowProgressDialog() ) {
            showProgressDialog();
        }
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    private void showProgressDialog() {
        dialog.show();
    }

    public IAsyncHttpPostTask2Callbacks getCallbackObject() {
        return callbackObject;
    }

    private void setCallbackObject(IAsyncHttpPostTask2Callbacks callbackObject) {
        this.callbackObject = callbackObject;
    }

    @Override
    protected Response doInBackground(Map<String, String>... params) {
        // Requires a connection, a URL that is not blank, and exactly one map. Otherwise it
        // returns null, which leads to onFailed.
        if (isOnline(getContext()) && !postUrl.trim().isEmpty() && params.length == 1) {
            return client.multipartPostRequest(postUrl,params[0]);
        }
        return null;

    }

    @Override
    protected void onPostExecute(Response result) {
        // Called whether or not the dialog was shown.
        dialog.dismiss();
        // OkHttp's isSuccessful accepts status codes 200 to 299. A 500 response therefore reaches
        // onFailed.
        if( result != null && result.isSuccessful() ) {
            Log.i(getClass().getSimpleName(), "onFinished");
            callbackObject.onFinished();

        } else {
            Log.i(getClass().getSimpleName(), "onFailed");
            callbackObject.onFailed();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the dialog has
        // to be dismissed here as well.
        dialog.dismiss();
        super.onCancelled();
        Log.i(getClass().getSimpleName(), "onCancelled");
        callbackObject.onCancelled();
    }
    public boolean isOnline(Context ctx) {

        return NetworkUtil.isConnectedOrConnecting(ctx) ;
    }

}
