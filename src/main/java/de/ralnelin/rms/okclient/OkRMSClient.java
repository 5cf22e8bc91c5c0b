/*
 * Implements RMSClient with OkHttp for text requests and Picasso for images. Both request methods
 * build a plain GET through createRequest. get blocks and returns the body as a string, while
 * getAsync enqueues the call and only closes the response or logs the failure. Image loading and
 * its cancellation are keyed on the target ImageView.
 */
package de.ralnelin.rms.okclient;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.ralnelin.android.logger.Log;
import de.ralnelin.rms.RMSClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkRMSClient implements RMSClient {
    private static final String TAG = "OkRMSClient";
    private final OkHttpClient client;

    public OkRMSClient() {
        this.client = new OkHttpClient.Builder()
                .build();
    }

    public OkRMSClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Overridable hook shared by get and getAsync, so a subclass can add headers or change the
     * request for both.
     */
    protected Request createRequest(String url) {
        return new Request.Builder()
                .url(url)
                .build();
    }

    @Override
    public void getAsync(String url) {
        final Request req = createRequest(url);
        this.client.newCall(req)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "onFailure", e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response is discarded; closing it releases the connection.
                        response.close();
                    }
                });
    }

    @Override
    public String get(String url) throws IOException {
        final Request req = createRequest(url);
        final ResponseBody responseBody = this.client.newCall(req)
                .execute()
                .body();
        if (responseBody == null) {
            return null;
        }

        final String result = responseBody.string();
        responseBody.close();
        return result;
    }

    @Override
    public void loadImage(String url, ImageView target) {
        if (target == null) {
            return;
        }

        // fit waits until the view has been measured and then scales the image to its size;
        // centerInside keeps the whole image visible without cropping.
        Picasso.with(target.getContext()).load(url).fit().centerInside().into(target);
    }

    @Override
    public void cancelLoadingImage(ImageView target) {
        if (target == null) {
            return;
        }

        // Cancels any pending request for this view, so a late image does not land in a reused
        // view.
        Picasso.with(target.getContext()).cancelRequest(target);
    }
}
