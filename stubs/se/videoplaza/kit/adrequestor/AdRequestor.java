/*
 * Stand-in for the Videoplaza SDK (se.videoplaza.kit), which is not served: a plain ad stand-in
 * with only the members VideoplazaPlugin calls. It answers every ad request with no ads and
 * sends nothing.
 */
package se.videoplaza.kit.adrequestor;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import se.videoplaza.kit.model.Ad;

/**
 * Requests the ads for a piece of content. Here every request completes with an empty list, on
 * the thread's looper (or the main one), as an answer from the ad server would.
 */
public class AdRequestor {

    public interface OnInfoListener {
        void onInfo(String message, String description);
    }

    public interface AdRequestListener {
        void onComplete(List<Ad> ads);
    }

    private final String host;

    public AdRequestor(String host, AdRequestorSettings settings) {
        this.host = host;
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void requestAds(ContentMetadata contentMetadata, RequestSettings requestSettings, final AdRequestListener listener) {
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new ArrayList<Ad>());
            }
        });
    }
}
