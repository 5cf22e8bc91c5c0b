/*
 * Wraps an OkHttpClient in a lazily created singleton for multipart uploads, form POSTs and GETs.
 * The client is supplied through setClient and must be set before requests work. The GET-style
 * methods check for a missing client and return early, while the post methods rely on their
 * catch-all handlers. Blocking variants return a Response, a body or a string, or null after
 * logging. The callback and fire-and-forget variants enqueue the call on OkHttp's dispatcher.
 */
package de.valbenix.radioapp.network.client;

import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ValbeNixClient {

    public static final String FILE_VALUE_NAME = "file";
    private static final String TAG = "ValbeNixClient";
    /**
     * Shared instance, created on the first getInstance() call.
     */
    private static ValbeNixClient instance;
    /**
     * Stays null until setClient is called. In the post methods a null client leads to an
     * exception that is caught, logged and turned into a null return or a silent no-op.
     */
    private OkHttpClient client;

    private ValbeNixClient() {
    }

    public static ValbeNixClient getInstance() {
        if (ValbeNixClient.instance == null) {
            ValbeNixClient.instance = new ValbeNixClient();
        }

        return ValbeNixClient.instance;
    }

    public OkHttpClient getClient() {
        return this.client;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    @Nullable
    public Response multipartPostRequest(final String url, final Map<String, String> params) {
        try {
            final Request request = this.createMultipartRequest(url, params);

            return this.client.newCall(request).execute();
        } catch (final IOException e) {
            Log.e(ValbeNixClient.TAG, "postRequest: ", e);
        } catch (final Exception e) {
            Log.e(ValbeNixClient.TAG, "postRequest: ", e);
        }

        return null;
    }

    /**
     * Send multipart post request without blocking thread
     */
    @Nullable
    public void multipartPostRequest(final String url, final Map<String, String> params, final Callback callback) {
        // If building the request fails, the exception is only logged and the callback is never
        // called.
        try {
            final Request request = this.createMultipartRequest(url, params);

            this.client.newCall(request).enqueue(callback);
        } catch (final IOException e) {
            Log.e(ValbeNixClient.TAG, "postRequest: ", e);
        } catch (final Exception e) {
            Log.e(ValbeNixClient.TAG, "postRequest: ", e);
        }
    }

    /**
     * A key equal to "file", ignoring case, is treated as a filesystem path whose file content
     * becomes the part. Every other value is URL-encoded as UTF-8 before it is added, so "a b&c"
     * is sent as "a+b%26c".
     */
    private Request createMultipartRequest(final String url, final Map<String, String> params) throws UnsupportedEncodingException {

        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (final String paramName : params.keySet()) {
            final String paramValue = params.get(paramName);

            if (ValbeNixClient.FILE_VALUE_NAME.equalsIgnoreCase(paramName)) {

                final MediaType fileMediaType;

                // The check needs no dot: "/pics/a.PNG" gives image/png, and any other ending such
                // as ".gif" falls back to image/jpeg.
                if (paramValue.toLowerCase().endsWith("png")) {
                    fileMediaType = MediaType.parse("image/png");
                } else {
                    fileMediaType = MediaType.parse("image/jpeg");
                }

                // The file is read when the body is written during the call, so a missing file
                // surfaces as an exception at that point.
                final RequestBody fileBody = RequestBody.create(fileMediaType, new File(paramValue));

                // The full path string is sent as the part's filename.
                bodyBuilder.addFormDataPart(paramName, paramValue, fileBody);

            } else {

                bodyBuilder.addFormDataPart(paramName, URLEncoder.encode(paramValue, "UTF-8"));
            }
        }

        final RequestBody requestBody = bodyBuilder.build();

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        return request;
    }

    @Nullable
    public String postRequest(String url, Map<String, String> params) {

        try {

            // FormBody does its own form encoding, so values here are not pre-encoded the way the
            // multipart path encodes them.
            FormBody.Builder bodyBuilder = new FormBody.Builder();

            for (final String key : params.keySet()) {

                bodyBuilder.add(key, params.get(key));
            }

            final RequestBody requestBody = bodyBuilder.build();

            final Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            final Response response = this.client.newCall(request).execute();

            return response.body().string();


        } catch (IOException e) {
            Log.e(ValbeNixClient.TAG, "postRequest: ", e);
        } catch (Exception e) {
            Log.e(ValbeNixClient.TAG, "postRequest: ", e);
        }

        return null;
    }

    @Nullable
    public ResponseBody get(final String url) {

        // With no client set, null is returned without logging.
        if (this.client == null) {
            return null;
        }

        try {

            final Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = this.client.newCall(request).execute();

            // The body is returned unread, and the caller must read or close it to release the
            // connection.
            return response.body();
        } catch (final IOException e) {
            Log.e(ValbeNixClient.TAG, "get request: ", e);
        } catch (final Exception e) {
            Log.e(ValbeNixClient.TAG, "get request: ", e);
        }

        return null;
    }

    @Nullable
    public String requestString(final String url) {

        if (this.client == null) {
            return null;
        }

        try {

            final Request request = new Request.Builder()
                    .url(url)
                    .build();

            final Response response = this.client.newCall(request).execute();

            // string() reads the whole body into memory and closes it.
            return response.body().string();
        } catch (final IOException e) {
            Log.e(ValbeNixClient.TAG, "get request: ", e);
        } catch (final Exception e) {
            Log.e(ValbeNixClient.TAG, "get request: ", e);
        }

        return null;
    }

    /**
     * Fires a GET request asynchronously and ignores its outcome.
     */
    public void requestAndIgnoreResponse(final String url) {

        // Returns silently if no client is set.
        if (this.client == null) {
            return;
        }

        try {

            final Request request = new Request.Builder()
                    .url(url)
                    .build();

            // The callback runs on OkHttp's dispatcher thread. Failures are dropped and a
            // successful response only has its body closed, which releases the connection.
            this.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Ignore failure
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Ignore response
                    response.body().close();
                }
            });
        } catch (final Exception e) {
            Log.e(ValbeNixClient.TAG, "requestAndIgnoreResponse: ", e);
        }
    }
}
