/*
 * Stand-in for the Videoplaza SDK (se.videoplaza.kit), which is not served: a plain ad stand-in
 * with only the members VideoplazaPlugin calls. It answers every ad request with no ads and
 * sends nothing.
 */
package se.videoplaza.kit.adrequestor;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad slots and the player size and bit rate of a request.
 */
public class RequestSettings {

    private final List<String> insertionPointTypes = new ArrayList<>();
    private int height;
    private int width;
    private int maxBitRate;

    public void addInsertionPointType(String type) {
        insertionPointTypes.add(type);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setMaxBitRate(int maxBitRate) {
        this.maxBitRate = maxBitRate;
    }
}
