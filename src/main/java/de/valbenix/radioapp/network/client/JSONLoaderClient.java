/*
 * Implements the library's JSONLoaderClient with one blocking OkHttp GET that returns the body
 * text, or null after logging on any exception.
 */
package de.valbenix.radioapp.network.client;

import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JSONLoaderClient implements de.ellefen.jsonloader.JSONLoaderClient {

    private static final String TAG = "JSONLoaderClient";
    OkHttpClient client;

    public JSONLoaderClient(OkHttpClient client){

        this.client = client;
    }

    /**
     * IOException is declared but caught inside, so callers get null rather than an exception.
     */
    @Override
    public String get(String url) throws IOException {

        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            Log.e(TAG, "get: ", e);
        } catch (Exception e) {
            Log.e(TAG, "get: ", e);
        }
        return null;
    }
}
