/*
 * Implements the library's DisqusClient interface on top of OkHttp with blocking form POST and GET
 * calls. Each call returns the response body as text. Any exception is logged and turned into a
 * null return, so callers must treat null as failure. The HTTP status is not checked, so error
 * pages come back as ordinary text.
 */
package de.valbenix.radioapp.network.client;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DisqusClient implements com.renvitec.digital.disqusapi.DisqusClient {

    private static final String TAG = "DisqusClient";
    private final OkHttpClient client;

    public DisqusClient(OkHttpClient client) {

        this.client = client;
    }

    @Override
    public String postRequest(String url, Map<String, String> params) {
        try {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // A raw Iterator is used, so each key is cast back to String. Every map entry becomes
            // one form field.
            Iterator iterator = params.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                bodyBuilder.add(key, params.get(key));
            }
            Request request = new Request.Builder()
                    .url(url)
                    .post(bodyBuilder.build())
                    .build();
            // execute() blocks until the response arrives, so this must run off Android's main
            // thread.
            Response response = client.newCall(request).execute();
            // string() reads the whole body and closes it.
            return response.body().string();
        } catch (IOException e) {
            Log.e(TAG, "postRequest: ", e);
        } catch (Exception e) {
            Log.e(TAG, "postRequest: ", e);
        }
        return null;
    }

    @Override
    public String getRequest(String url) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            Log.e(TAG, "getRequest: ", e);
        } catch (Exception e) {
            Log.e(TAG, "getRequest: ", e);
        }
        return null;
    }
}
