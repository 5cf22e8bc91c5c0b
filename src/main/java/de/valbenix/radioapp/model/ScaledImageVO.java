/*
 * Holds one image as a Uri per ImageSize, plus two flags (audio, content teaser) that pick a
 * placeholder drawable. Gson builds instances through the annotated deserializer. Callers store a
 * Uri per size and read it back. The no-argument getter reads BIG, and containImage reports
 * whether any size has a Uri.
 */
package de.valbenix.radioapp.model;

import android.net.Uri;

import com.google.gson.annotations.JsonAdapter;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.api.deserializer.ImageVODeserializer;

import java.util.HashMap;

/**
 * The JsonAdapter annotation makes Gson use ImageVODeserializer for this type instead of mapping
 * fields by reflection.
 */
@JsonAdapter(ImageVODeserializer.class)
public class ScaledImageVO {

    HashMap<ImageSize, String> imagePaths = new HashMap<>();

    HashMap<ImageSize, String> imageNames = new HashMap<>();

    /**
     * Keyed by ImageSize; a size with no entry yields null from getImageUri.
     */
    HashMap<ImageSize, Uri> imageUris = new HashMap<>();
    private String imageFolder = "";
    private boolean isAudio = false;
    private boolean isContentTeaser = false;

    public ScaledImageVO() {
        imageFolder = "";
    }

    public Uri getImageUri() {
        // Defaults to BIG, so an image that only has a SMALL Uri returns null here.
        return getImageUri(ImageSize.BIG);
    }

    public Uri getImageUri(ImageSize imageSize) {
        return imageUris.get(imageSize);
    }

    public void setImageUri(ImageSize imageSize, Uri imageUri) {
        this.imageUris.put(imageSize, imageUri);
    }

    /**
     * get optimized placeholder for image size.
     *
     * @param imageSize small, medium, big, teaser small, teaser big
     * @return resource id of placeholder
     */
    @Deprecated
    public int getPlaceHolderResource(ImageSize imageSize) {
        // Example: BIG with isAudio false and isContentTeaser true gives
        // placeholder_content_teaser_big. For BIG, audio wins over the teaser flag. The two teaser
        // sizes ignore both flags. A null imageSize throws NullPointerException at the switch.
        switch (imageSize) {
            case SMALL:
                return isAudio ? R.drawable.standbild_audio : R.drawable.placeholder_small;
            case MEDIUM:
                return isAudio ? R.drawable.standbild_audio : R.drawable.placeholder_medium;
            case BIG:
                return isAudio ? R.drawable.standbild_audio_land : isContentTeaser ? R.drawable.placeholder_content_teaser_big : R.drawable.placeholder_big;
            case TEASER_SMALL:
                return R.drawable.placeholder_teaser_small;
            case TEASER_BIG:
                return R.drawable.placeholder_teaser_big;
        }

        // default
        return isAudio ? R.drawable.standbild_audio : R.drawable.placeholder_small;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public boolean isContentTeaser() {
        return isContentTeaser;
    }

    public void setContentTeaser(boolean contentTeaser) {
        isContentTeaser = contentTeaser;
    }

    @Override
    public String toString() {
        return "ScaledImageVO [imagePaths=" + imagePaths + ", imageNames=" + imageNames + ", imageUris=" + imageUris + ", imageFolder=" + imageFolder + ", isAudio=" + isAudio + ", isContentTeaser=" + isContentTeaser + "]";
    }

    public boolean containImage() {
        // True as soon as one size has a Uri, even if the size a caller later asks for is missing.
        return imageUris != null && !imageUris.isEmpty();
    }

    public enum ImageSize {
        SMALL,
        MEDIUM,
        BIG,
        TEASER_SMALL,
        TEASER_BIG
    }
}
