/*
 * Stand-in for the Videoplaza SDK (se.videoplaza.kit), which is not served: a plain ad stand-in
 * with only the members VideoplazaPlugin calls. It answers every ad request with no ads and
 * sends nothing.
 */
package se.videoplaza.kit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A video spot: its media files, duration in seconds and click-through address.
 */
public class LinearCreative {

    private final List<MediaFile> mediaFiles = new ArrayList<>();
    private double duration;
    private String clickThroughUri;

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public double getDuration() {
        return duration;
    }

    public String getClickThroughUri() {
        return clickThroughUri;
    }
}
