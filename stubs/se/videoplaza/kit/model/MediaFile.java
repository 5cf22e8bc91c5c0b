/*
 * Stand-in for the Videoplaza SDK (se.videoplaza.kit), which is not served: a plain ad stand-in
 * with only the members VideoplazaPlugin calls. It answers every ad request with no ads and
 * sends nothing.
 */
package se.videoplaza.kit.model;

/**
 * One encoding of a creative, at its URI.
 */
public class MediaFile {

    private String uri;

    public String getUri() {
        return uri;
    }
}
