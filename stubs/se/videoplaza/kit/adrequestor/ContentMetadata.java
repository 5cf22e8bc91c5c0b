/*
 * Stand-in for the Videoplaza SDK (se.videoplaza.kit), which is not served: a plain ad stand-in
 * with only the members VideoplazaPlugin calls. It answers every ad request with no ads and
 * sends nothing.
 */
package se.videoplaza.kit.adrequestor;

import java.util.ArrayList;
import java.util.List;

/**
 * What the ads are requested for: the content's tags and duration in seconds.
 */
public class ContentMetadata {

    private final List<String> tags = new ArrayList<>();
    private double duration;

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
