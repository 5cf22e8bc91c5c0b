/*
 * Stand-in for the Videoplaza SDK (se.videoplaza.kit), which is not served: a plain ad stand-in
 * with only the members VideoplazaPlugin calls. It answers every ad request with no ads and
 * sends nothing.
 */
package se.videoplaza.kit.tracker;

import se.videoplaza.kit.model.Ad;
import se.videoplaza.kit.model.LinearCreative;

/**
 * Reports ad events and errors to the ad server; here nothing is sent.
 */
public class Tracker {

    public interface OnInfoListener {
        void onInfo(String message, String description);
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void track(Ad ad, String event) {
    }

    public void track(LinearCreative creative, String event) {
    }

    public void reportError(LinearCreative creative, String error) {
    }
}
