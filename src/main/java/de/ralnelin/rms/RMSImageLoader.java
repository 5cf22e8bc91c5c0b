package de.ralnelin.rms;

import android.widget.ImageView;

/**
 * Interface for loading Images into a {@link RMSLoader}.
 * By implementing this interface you have full control and responsibility over threading management
 * and also about caching.
 */
public interface RMSImageLoader {
    /**
     * Load the given url into the given ImageView - should use the cache, if possible.
     *
     * @param url       of the Ad Resource
     * @param imageView The {@link ImageView} to load the image into
     */
    void loadImage(String url, ImageView imageView);

}
