package de.ralnelin.rms;

import android.widget.ImageView;

import java.io.IOException;

/**
 * Interface for loading data over the net into a {@link RMSLoader}.
 * By implementing this interface you have full control and responsibility over threading management
 * and also about caching.
 */
public interface RMSClient {
    /**
     * A get request to the given url. Called from a background thread (in {@link android.os.AsyncTask})
     *
     * @param url of the Ad
     * @return result as a String
     * @throws IOException-Error if anything goes wrong
     */
    String get(String url) throws IOException;

    /**
     * Request the given url asynchronously - should use the cache, if possible.
     * Called from main thread.
     *
     * @param url of the Ad
     */
    void getAsync(String url);

    /**
     * Load the given url into the given ImageView - should use the cache, if possible.
     * Called from main thread.
     *
     * @param url       of the Ad Resource
     * @param imageView The {@link ImageView} to load the image into
     */
    void loadImage(String url, ImageView imageView);

    /**
     * Cancel loading. Called if {@link RMSLoader#hideAd()} is called.
     *
     * @param imageView the corresponding {@link ImageView}
     */
    void cancelLoadingImage(ImageView imageView);
}
